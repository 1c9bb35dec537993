/*
 * Exercises procedural texture operations on small grids with hand-made inputs. An anonymous
 * PixelOperation supplies a single bright pixel, and the box blur, grey conversion and mono blur
 * are checked against it, including wrapping at the edges. Other tests check BlurFilter's blur and
 * scroll, that generateTable matches a TextureGenerator set up by hand, and that renderRegion
 * fills one rectangle. Grid size is global state, set by TextureGridSize.resize before any row is
 * requested.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class ProceduralTextureTest {
    // colour source: one bright pixel at (0,0) with red 36864, green 900, blue 90
    private static PixelOperation dot() {
        // Only row 0, column 0 is non-zero in each of the three channel planes. Every other row is
        // all zeros.
        return new PixelOperation(0, false) {
            int[][] getColourRows(int y, int check) {
                int[][] rows = new int[3][TextureGrid.width];
                if (y == 0) {
                    rows[0][0] = 36864;
                    rows[1][0] = 900;
                    rows[2][0] = 90;
                }
                return rows;
            }
        };
    }

    @Test
    public void blurSpreadsADotIntoABoxWrappingAtTheEdgesAndGreyAveragesTheChannels() {
        TextureGridSize.resize(8, 8, (byte) -66);
        ShadingCache blur = new ShadingCache();
        blur.inputs[0] = dot();
        for (int y = 0; y < 8; y++) {
            int[][] plane = blur.getColourRows(y, -12962);
            for (int x = 0; x < 8; x++) {
                // The 3x3 box around (0,0) wraps to rows and columns 7, 0 and 1.
                boolean inBox = (y <= 1 || y == 7) && (x <= 1 || x == 7);
                assertEquals(inBox ? 4095 : 0, plane[0][x]);
                assertEquals(inBox ? 99 : 0, plane[1][x]);
            }
        }
        ColorBlender grey = new ColorBlender();
        grey.inputs[0] = dot();
        // 36864 + 900 + 90 = 37854, which divided by 3 is 12618.
        assertEquals((36864 + 900 + 90) / 3, grey.getMonoRow((byte) 0, 0)[0]);
        // mono blur of the grey dot, radii 2 across and 1 down read from the op's bytes
        ShadingCache mono = new ShadingCache();
        mono.inputs[0] = grey;
        mono.readState(new ByteStream(new byte[] {2}), 19230, 0);
        mono.readState(new ByteStream(new byte[] {1}), 19230, 1);
        mono.readState(new ByteStream(new byte[] {1}), 19230, 2);
        // Row 7 is within the one-row vertical radius of row 0. Columns 6, 7, 0, 1 and 2 lie
        // within two of column 0, and row 2 lies outside.
        assertArrayEquals(new int[] {840, 840, 840, 0, 0, 0, 840, 840}, mono.getMonoRow((byte) 0, 7));
        assertArrayEquals(new int[8], mono.getMonoRow((byte) 0, 2));
    }

    @Test
    public void blurFilterBlursAndScrollsWithWrapAround() {
        int[] pixels = new int[16];
        // Channels are 9, 9, 18 and 27. Dividing each by the 9 cells of a wrapped 3x3 box gives
        // 0x01010203.
        pixels[0] = 0x0909121B;
        int[] blurred = new BlurFilter(4, 4, pixels.clone(), true).getPixels();
        for (int i = 0; i < 16; i++) {
            // Column 2 and row 2 are the only ones more than one step from (0,0) with wrapping.
            assertEquals((i & 3) != 2 && i >> 2 != 2 ? 0x01010203 : 0, blurred[i]);
        }
        BlurFilter scrolled = new BlurFilter(4, 4, pixels, false);
        // The pixel ends at column 3, row 2, with column 0 wrapping round to 3.
        scrolled.shift(1, 2);
        int[] expected = new int[16];
        expected[3 + 2 * 4] = 0x0909121B;
        assertArrayEquals(expected, scrolled.getPixels());
    }

    @Test
    public void generateTableFillsEachRowFromTheGenerator() {
        // The generator below is set up to match these arguments, and each of the 8 table rows of
        // width 16 must equal its fillRow output.
        int[][] table = ResourceTask.generateTable(7, 4, 0.5F, (byte) 120, 16, true, 2, 8, 0);
        TextureGenerator generator = new TextureGenerator();
        generator.repeat = true;
        // 2048 is paired with the 0.5F argument, that is, 0.5 in units of 4096.
        generator.scale = 2048;
        generator.seed = 7;
        generator.octaves = 4;
        generator.detail = 2;
        generator.prepare(-248);
        int[] row = new int[16];
        assertEquals(8, table.length);
        for (int y = 0; y < 8; y++) {
            generator.fillRow(y, row, (byte) 97);
            assertArrayEquals(row, table[y]);
            for (int value : row) {
                // Every value stays in 0..4095.
                assertTrue(value >= 0 && value < 4096);
            }
        }
        assertFalse(Arrays.equals(table[0], table[4]));
    }

    @Test
    public void renderRegionDrawsTheRectangleLineByLine() {
        Canvas canvas = new Canvas(null, 8, 8);
        Graphics.target = canvas;
        // The draw reads these axis tables and scales; they are static, so they are set first.
        RowAxis.values = new int[] {0, 1, 2, 3, 4, 5, 6, 7};
        RowScale.factor = 2;
        ColumnAxis.values = new int[] {0, 2, 4, 6};
        ColumnScale.factor = 4;
        Tables.rowPositions = new int[] {7, 6, 5, 4, 3, 2, 1, 0};
        RasterSource.renderRegion(2, 4, 7, 12, 0xFF0000, 3289650);
        for (int i = 0; i < 64; i++) {
            int x = i & 7;
            int y = i >> 3;
            // Only columns 2..6 of rows 4..6 may be red; the rest of the canvas stays 0.
            assertEquals(y >= 4 && y <= 6 && x >= 2 && x <= 6 ? 0xFF0000 : 0, canvas.pixels[i]);
        }
    }
}
