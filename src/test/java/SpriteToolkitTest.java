/*
 * Loads frames and fonts from a sprites archive that SpriteSheetBuilder writes into a temporary
 * folder, then checks SpriteFrame's pixel transforms and the SpriteCanvas and font drawing calls
 * pixel by pixel. Expected output comes from the frame's own ARGB image or glyph pixels through
 * small index maps. assertDrawn and assertText compare the whole canvas and then refill it, so
 * each draw call is checked on its own.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.function.IntBinaryOperator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpriteToolkitTest {
    private static final int BACK = 0xff101010;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ResourceArchive archive() throws Exception {
        File dir = folder.newFolder("sprites");
        SpriteSheetBuilder.writeTo(dir);
        return new ResourceArchive(dir);
    }

    /**
     * Row r of a mask covers columns rowOffsets[r] up to rowOffsets[r] + rowLengths[r] - 1; rows
     * outside the mask cover nothing.
     */
    private static boolean covers(RasterRegion mask, int column, int row) {
        return row >= 0 && row < mask.rowOffsets.length && column >= mask.rowOffsets[row]
                && column < mask.rowOffsets[row] + mask.rowLengths[row];
    }

    @Test
    public void loadsRotatesFlipsAndOutlinesFrames() throws Exception {
        ResourceArchive archive = archive();
        SpriteFrame[] frames = SpriteFrame.loadSpriteArray(archive, 1);
        assertEquals(2, frames.length);
        assertNull(SpriteFrame.loadSpriteArray(archive, 9));
        assertArrayEquals(new byte[] {1, 2, 3, 1}, frames[1].pixels);
        assertArrayEquals(new byte[] {-1, -128, 0, -1}, frames[1].alphaMask);
        SpriteFrame frame = frames[0];
        // toArgb places frame 0's 4x3 pixels at (1,1) on its 6x5 canvas. Canvas (1,1) is palette
        // index 1, red, and (3,2) is local (2,1), index 3, blue.
        int[] image = frame.toArgb();
        assertEquals(6 * 5, image.length);
        assertEquals(0xffff0000, image[1 + 6]);
        assertEquals(0xff0000ff, image[3 + 2 * 6]);

        // Each transform changes the same frame, so each expected image is built from the previous
        // one. The quarter turn gives a 5x6 image whose (x,y) is the original (y, 4 - x).
        frame.rotate90();
        int[] rotated = frame.toArgb();
        frame.flipHorizontal();
        int[] mirrored = frame.toArgb();
        frame.flipVertical();
        int[] flipped = frame.toArgb();
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 5; x++) {
                assertEquals(image[y + (4 - x) * 6], rotated[x + y * 5]);
                assertEquals(rotated[4 - x + y * 5], mirrored[x + y * 5]);
                assertEquals(mirrored[x + (5 - y) * 5], flipped[x + y * 5]);
            }
        }

        // Reloads an unchanged frame. The outline turns transparent pixels with an opaque
        // neighbour above, below, left or right into the new palette index 4. So (2,0), beside
        // index 2, changes, while (3,0), which touches (2,1) only diagonally, stays 0.
        frame = SpriteFrame.loadSprite(archive, 1);
        frame.addOutline(0xffffff);
        assertArrayEquals(new byte[] {1, 2, 4, 0, 4, 3, 3, 4, 0, 4, 4, 1}, frame.pixels);
        assertEquals(0xffffff, frame.palette[4]);
        frame = SpriteFrame.loadSprite(archive, 1);
        // Only (2,2), whose upper-left neighbour (1,1) is opaque, becomes index 4; other
        // transparent pixels such as (1,2) or (3,1) stay 0.
        frame.addShadow(0xffffff);
        assertArrayEquals(new byte[] {1, 2, 0, 0, 0, 3, 3, 0, 0, 0, 4, 1}, frame.pixels);
    }

    // source gives the index into image for a canvas pixel, or -1; pixels outside the clip must stay BACK
    private static void assertDrawn(Canvas canvas, int[] image, IntBinaryOperator source) {
        for (int y = 0; y < canvas.height; y++) {
            for (int x = 0; x < canvas.width; x++) {
                // Outside the clip, or where source gives -1 or the image pixel is 0, the canvas
                // must still hold BACK.
                int index = x >= canvas.clipLeft && x < canvas.clipRight && y >= canvas.clipTop && y < canvas.clipBottom
                        ? source.applyAsInt(x, y) : -1;
                assertEquals(x + "," + y, index < 0 || image[index] == 0 ? BACK : image[index], canvas.pixels[x + y * canvas.width]);
            }
        }
        Arrays.fill(canvas.pixels, BACK);
    }

    @Test
    public void drawsSpritePlainScaledTiledTintedRotatedAndMasked() throws Exception {
        SpriteFrame frame = SpriteFrame.loadSprite(archive(), 1);
        int[] image = frame.toArgb();
        Canvas canvas = new Canvas(null, 40, 30);
        Arrays.fill(canvas.pixels, BACK);
        canvas.setClip(2, 1, 36, 27);
        SpriteCanvas sprite = canvas.createFromSpec(frame, false);
        assertEquals(6, sprite.getWidth());

        // Canvas column x shows image column x + 1, and columns left of the clip edge at 2 stay
        // BACK.
        sprite.drawAt(-1, 3);
        assertDrawn(canvas, image, (x, y) -> x + 1 < 6 && y >= 3 && y < 8 ? x + 1 + (y - 3) * 6 : -1);
        // 12x10 is twice the 6x5 image, so each texel fills a 2x2 block.
        sprite.fillRectFast(20, 20, 12, 10);
        assertDrawn(canvas, image, (x, y) -> x >= 20 && x < 32 && y >= 20 ? (x - 20) / 2 + (y - 20) / 2 * 6 : -1);
        // The 15x7 area is tiled with the image by wrapping modulo 6 and 5, and pixels beyond the
        // clip stay BACK.
        sprite.fillRect(27, 2, 15, 7);
        assertDrawn(canvas, image, (x, y) -> x >= 27 && y >= 2 && y < 9 ? (x - 27) % 6 + (y - 2) % 5 * 6 : -1);
        // Each channel of the expected colour is halved. Masking with 0xfefefe drops each
        // channel's low bit before the shift so it cannot spill into the channel below; for
        // example, 0xff0000 becomes 0x7f0000.
        int[] tinted = Arrays.stream(image).map(p -> p == 0 ? 0 : 0xff000000 | (p & 0xfefefe) >> 1).toArray();
        sprite.drawRectEx(4, 4, 6, 5, 0, 0xff7f7f7f, 1);
        assertDrawn(canvas, tinted, (x, y) -> x >= 4 && x < 10 && y >= 4 && y < 9 ? x - 4 + (y - 4) * 6 : -1);

        // a quarter turn: texel (u,v) lands on (10 + v, 12 + 5 - u)
        sprite.drawCentered(12.5F, 15F, 4096, 16384);
        // The turned image is 5 wide and 6 tall, so centring it on (12.5, 15) puts it at columns
        // 10 to 14 and rows 12 to 17.
        assertDrawn(canvas, image, (x, y) -> x >= 10 && x < 15 && y >= 12 && y < 18 ? 17 - y + (x - 10) * 6 : -1);

        // mask columns count from the clip's left edge (2) plus maskX, rows from maskY
        RasterRegion mask = new RasterRegion(6, 3, new int[] {0, 1, 2}, new int[] {6, 2, 1});
        // With clip left 2 and maskX 19, mask column 0 is canvas x 21 and mask row 0 is canvas y
        // 4. So row 4 shows x 21 to 25, row 5 shows x 22 and 23, row 6 shows x 23, and rows 3 and
        // 7 show nothing.
        IntBinaryOperator masked = (x, y) -> x >= 20 && x < 26 && y >= 3 && y < 8 && covers(mask, x - 2 - 19, y - 4)
                ? x - 20 + (y - 3) * 6 : -1;
        // Centring the 6x5 image on (23, 5.5) puts it at (20, 3), so this call and drawTextured
        // must give the same pixels.
        sprite.drawCenteredTextured(23F, 5.5F, 4096, 0, mask, 19, 4);
        assertDrawn(canvas, image, masked);
        sprite.drawTextured(20, 3, mask, 19, 4);
        assertDrawn(canvas, image, masked);
    }

    // expects the glyphs of text from x on at the meta's advances in colour 0x00ffff, clipped and masked
    private static void assertText(Canvas canvas, SpriteFrame[] glyphs, SpriteMeta meta, String text, int x, int top,
            RasterRegion mask, int maskX, int maskY) {
        // Marks each set glyph pixel at its cell offset from the pen position, skipping pixels
        // left of the clip or outside the mask.
        boolean[] set = new boolean[canvas.pixels.length];
        for (char c : text.toCharArray()) {
            SpriteFrame glyph = glyphs[c];
            for (int p = 0; p < glyph.pixels.length; p++) {
                int px = x + glyph.offsetX + p % glyph.width;
                int py = top + glyph.offsetY + p / glyph.width;
                if (glyph.pixels[p] != 0 && px >= canvas.clipLeft
                        && (mask == null || covers(mask, px - canvas.clipLeft - maskX, py - maskY))) {
                    set[px + py * canvas.width] = true;
                }
            }
            x += meta.advances[c];
        }
        for (int i = 0; i < set.length; i++) {
            // Channels are compared without their low bit, so a drawn pixel matches 0x00ffff to
            // within one step per channel.
            assertEquals("pixel " + i, set[i] ? 0x00fefe : 0, canvas.pixels[i] & 0xfefefe);
        }
        Arrays.fill(canvas.pixels, 0);
    }

    @Test
    public void drawsTextWithEachFontKind() throws Exception {
        ResourceArchive archive = archive();
        SpriteMeta meta = SpriteMeta.load(archive, 0);
        SpriteFrame[] glyphs = SpriteFrame.loadSpriteArray(archive, 0);
        Canvas canvas = new Canvas(null, 30, 12);
        SpriteBase[] fonts = {canvas.createTextureSet(meta, glyphs, true), canvas.createTextureSet(meta, glyphs, false),
                canvas.createTextureSet(SpriteMeta.load(archive, 2), SpriteFrame.loadSpriteArray(archive, 2), true)};
        // true and false over the palette font give the two blitters, and the group 2 font with
        // alpha planes gives a SpriteRenderer. All three are checked against group 0's glyphs and
        // metrics, which the builder writes with the same shapes for group 2.
        assertTrue(fonts[0] instanceof SpriteBlitter && fonts[1] instanceof PaletteSpriteBlitter && fonts[2] instanceof SpriteRenderer);
        RasterRegion mask = new RasterRegion(9, 3, new int[] {0, 1, 2}, new int[] {2, 2, 9});
        for (SpriteBase font : fonts) {
            canvas.setClip(0, 0, 30, 12);
            // For drawString, 9 is the baseline, and subtracting ascent 7 gives the cell top of 2
            // that assertText uses.
            font.drawString("Ab !", 3, 9, 0x00ffff);
            assertText(canvas, glyphs, meta, "Ab !", 3, 2, null, 0, 0);
            canvas.setClip(4, 0, 30, 12);
            // drawSpriteMasked takes the cell top, 2, directly. The clip starts at 4, mask columns
            // start at 4 + maskX = 3, and mask rows start at y 5.
            font.drawSpriteMasked('b', 3, 2, 0xff00ffff, true, mask, -1, 5);
            assertText(canvas, glyphs, meta, "b", 3, 2, mask, -1, 5);
        }
    }
}
