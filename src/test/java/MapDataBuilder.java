/*
 * Builds, on disk, the archive folders that the map view test reads. Each entry is a file named
 * group-file inside one folder per archive: the map index and its tile block, two underlay and two
 * overlay definitions, a texture, six location records and two sprite sheets. writeTo creates each
 * folder it writes into, so an empty data folder is enough. tiles() builds the tile block in
 * memory, and bytes() turns int literals into the byte arrays that file() writes. The test also
 * calls file() and bytes() afterwards to overwrite a single entry and redraw.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

// Writes the map view's archives: one 64x64 area at chunk (2,3), seen from world tiles (3200..3263, 3200..3263).
final class MapDataBuilder {
    /**
     * Written into the tile block header and multiplied by 64 in the test to place the camera, so
     * both uses stay in step.
     */
    static final int CHUNK_X = 2;
    static final int CHUNK_Y = 3;

    static void writeTo(File dataDir) throws Exception {
        File map = new File(dataDir, "map");
        file(map, "names", "=0\n".getBytes());
        file(map, "0-0", bytes(0x80, 0, 1, -1, -1, -1, -1, 1, 0, 0x0C, 0x80, 0x0C, 0x80, 0x0C, 0xBF, 0x0C, 0xBF, 0, 128, 0, 192));
        file(map, "0-32768", tiles());
        File underlays = new File(dataDir, "underlays");
        // The three bytes after the leading 1 are read as red, green and blue. The test's later
        // rewrite of this entry to 0, 0x80, 0 as colour 0x008000 bears this out. This underlay
        // gives the dark half of the map and 1-1 the light half.
        file(underlays, "1-0", bytes(1, 0x40, 0x40, 0x40, 0));
        file(underlays, "1-1", bytes(1, 0xC0, 0xC0, 0xC0, 0));
        File overlays = new File(dataDir, "overlays");
        file(overlays, "0-0", bytes(1, 0xFF, 0, 0, 0));
        file(overlays, "0-1", bytes(2, 0, 0, 0));
        // 22464 is split into a big-endian high byte and low byte.
        file(new File(dataDir, "textures"), "0-0", bytes(1, 22464 >> 8, 22464 & 255, 0));
        File locations = new File(dataDir, "locations");
        file(locations, "0-0", bytes(0));
        file(locations, "0-1", bytes(1, 0, 0, 5, 0, 7, 7, 0, 0, 2, 255, 255, 0, 3, 0));
        file(locations, "0-2", bytes(1, 0, 1, 2, 3, 2, 1, 0));
        file(locations, "0-3", bytes(5, 0, 9, 0));
        file(locations, "1-0", bytes(1, 0, 10, 0));
        file(locations, "1-1", bytes(1, 0, 11, 2, 0));
        File sprites = new File(dataDir, "sprites");
        // Sixteen palette indices of 1 fill the 4x4 sprite with palette entry 1, 0x0000FF, which
        // the test finds as the blue icon pixels.
        byte[] blue = new byte[16];
        Arrays.fill(blue, (byte) 1);
        file(sprites, "10-0", SpriteSheetBuilder.sheet(4, 4, new int[] {0, 0x0000FF}, new int[][] {{0, 0, 4, 4, 0}}, new byte[][] {blue}, null));
        // A 2x1 sheet whose left pixel is red and right pixel is green; the rotated-icon test
        // checks that order after turning.
        file(sprites, "11-0", SpriteSheetBuilder.sheet(2, 1, new int[] {0, 0xFF0000, 0x00FF00}, new int[][] {{0, 0, 2, 1, 0}}, new byte[][] {{1, 2}}, null));
    }

    // Tile data: remaps {underlay 0, underlay 1} and {overlay 0, overlay 1}, then one 64x64 block.
    private static byte[] tiles() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2); out.write(1); out.write(2); out.write(2); out.write(1); out.write(2);
        // The chunk coordinates written here must agree with CHUNK_X and CHUNK_Y, which the test
        // uses for the camera.
        out.write(0); out.write(CHUNK_X); out.write(CHUNK_Y);
        // x is the outer loop, so the block is stored column by column. Each tile's record length
        // depends on its first byte, so tiles must be read back in this same order.
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                // Remap index 1 (columns 0..31) selects underlay 0 and index 2 (columns 32..63)
                // selects underlay 1, giving the test's dark left and light right halves.
                int under = x < 32 ? 1 : 2;
                // Each branch below is a tile the test samples: (0,0) and (4,0) on the bottom row,
                // the overlay at (10,10) and (12,10), (20,20), (40,40), where the icon appears,
                // and (50,10).
                if (y == 0 && (x == 0 || x == 4)) {
                    out.write(0x80); out.write(248);
                } else if (x == 10 && y == 10) {
                    out.write(9); out.write(under); out.write(1); out.write(1);
                } else if (x == 12 && y == 10) {
                    out.write(6); out.write(under);
                } else if (x == 20 && y == 20) {
                    out.write(17); out.write(under); out.write(1); out.write(0); out.write(0); out.write(0x80);
                } else if (x == 40 && y == 40) {
                    out.write(17); out.write(under); out.write(1); out.write(0); out.write(1); out.write(10);
                } else if (x == 50 && y == 10) {
                    out.write(11); out.write(under); out.write(0); out.write(0); out.write(1); out.write(0); out.write(0);
                } else {
                    // Every other tile is a single byte, whose value differs between the two
                    // halves.
                    out.write(under == 1 ? 0 : 4);
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * Keeps only the low 8 bits of each value, so 0xFF and -1 give the same byte, and 22464 >> 8
     * fits because it is below 256.
     */
    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /**
     * mkdirs also creates missing parents, and Files.write replaces an existing file. The test
     * relies on that replacement to swap an underlay.
     */
    static void file(File dir, String name, byte[] data) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), data);
    }
}
