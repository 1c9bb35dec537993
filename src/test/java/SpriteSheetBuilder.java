import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

// Writes the packed sprite sheet SpriteFrame.decodeSprites reads, and the `sprites` archive:
// group 0 = palette font (file 0 sheet, file 1 SpriteMeta), group 1 = image sheet, group 2 = alpha font.
final class SpriteSheetBuilder {
    // frames[i] = {offsetX, offsetY, width, height, flags}; flag 1 stores planes column by column, flag 2 adds alpha
    static byte[] sheet(int canvasWidth, int canvasHeight, int[] palette, int[][] frames, byte[][] pixels, byte[][] alphas)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The pixel planes come first and the header last, ending with the frame count.
        for (int i = 0; i < frames.length; i++) {
            out.writeByte(frames[i][4]);
            writePlane(out, pixels[i], frames[i]);
            if ((frames[i][4] & 2) != 0) {
                writePlane(out, alphas[i], frames[i]);
            }
        }
        // Palette entry 0 is never written. Each other entry takes three bytes: bits 16-23, then
        // the low 16 bits.
        for (int i = 1; i < palette.length; i++) {
            out.writeByte(palette[i] >> 16);
            out.writeShort(palette[i]);
        }
        out.writeShort(canvasWidth);
        out.writeShort(canvasHeight);
        // The count leaves out entry 0.
        out.writeByte(palette.length - 1);
        // The fields are written one after another across all frames: every offsetX, then every
        // offsetY, widths and heights. Flags go with the planes.
        for (int field = 0; field < 4; field++) {
            for (int[] frame : frames) {
                out.writeShort(frame[field]);
            }
        }
        out.writeShort(frames.length);
        return bytes.toByteArray();
    }

    private static void writePlane(DataOutputStream out, byte[] plane, int[] frame) throws IOException {
        for (int i = 0; i < plane.length; i++) {
            // Flag 1 writes column by column: the 2x2 plane {1, 2, 3, 1} goes out as 1, 3, 2, 1.
            out.writeByte((frame[4] & 1) == 0 ? plane[i] : plane[i / frame[3] + i % frame[3] * frame[2]]);
        }
    }

    // 256 glyphs in a 5x8 cell; 33..126 are 4x5 at (0,2), row 0 full, the rest from the char's bits
    static byte[] font(boolean alpha) throws IOException {
        int[][] frames = new int[256][];
        byte[][] pixels = new byte[256][];
        byte[][] alphas = new byte[256][];
        for (int c = 0; c < 256; c++) {
            boolean printable = c > 32 && c < 127;
            // Codes outside 33..126 get an empty 0x0 frame.
            frames[c] = new int[] {0, 2, printable ? 4 : 0, printable ? 5 : 0, alpha ? 2 : 0};
            pixels[c] = new byte[printable ? 20 : 0];
            alphas[c] = new byte[pixels[c].length];
            for (int p = 0; p < pixels[c].length; p++) {
                // Row 0 (p < 4) is always set; any other pixel takes bit p % 7 of the character
                // code.
                pixels[c][p] = (byte) (p < 4 || (c >> p % 7 & 1) != 0 ? 1 : 0);
                // Set pixels are fully opaque, and (byte) 255 is stored as -1.
                alphas[c][p] = (byte) (pixels[c][p] == 0 ? 0 : 255);
            }
        }
        return sheet(5, 8, new int[] {0, 0xc0c0c0}, frames, pixels, alphas);
    }

    // ascent 7, advance 5 for chars 32..126
    static byte[] metrics() {
        // Byte 0 holds the ascent; the advance for code c is at c + 1.
        byte[] data = new byte[257];
        data[0] = 7;
        for (int c = 32; c < 127; c++) {
            data[c + 1] = 5;
        }
        return data;
    }

    // frame 0: 4x3 at (1,1) in a 6x5 canvas; frame 1: 2x2 stored by columns with alpha
    static byte[] images() throws IOException {
        return sheet(6, 5, new int[] {0, 0xff0000, 0x00ff00, 0x0000ff},
                new int[][] {{1, 1, 4, 3, 0}, {0, 0, 2, 2, 3}},
                new byte[][] {{1, 2, 0, 0, 0, 3, 3, 0, 0, 0, 0, 1}, {1, 2, 3, 1}},
                new byte[][] {null, {-1, -128, 0, -1}});
    }

    static void writeTo(File archiveDir) throws IOException {
        archiveDir.mkdirs();
        Files.write(new File(archiveDir, "0-0").toPath(), font(false));
        Files.write(new File(archiveDir, "0-1").toPath(), metrics());
        Files.write(new File(archiveDir, "1-0").toPath(), images());
        Files.write(new File(archiveDir, "2-0").toPath(), font(true));
        Files.write(new File(archiveDir, "2-1").toPath(), metrics());
    }
}
