/*
 * Draws LightSpot sprites onto a 128x128 Canvas and checks pixels against a sky fill. It covers
 * type 0 (a texture from the textures archive), type 1 (a shaded sphere lit by an optional second
 * spot) and type 2 (a model from CacheArchives.models). The tests set the static Textures.loader
 * and CacheArchives.models, and they clear the sprite caches where a sprite must be rebuilt.
 */
import static org.junit.Assert.*;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LightSpotTest {
    /**
     * Opaque fill that marks every pixel the sprite did not touch.
     */
    private static final int SKY = 0xff000040;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Canvas canvas = new Canvas(null, 128, 128);

    // Infinite spots straight ahead come out as a 64-pixel sprite centred on the 128x128 canvas (32..95).
    private boolean show(LightSpot spot, LightSpot sun) {
        assertTrue(spot.projectLight(0, 0, 0, 128));
        boolean ready = spot.ensureReady(canvas, sun);
        // Filled after ensureReady so that only drawSprite's output differs from SKY.
        java.util.Arrays.fill(canvas.pixels, SKY);
        spot.drawSprite(canvas, 0, 0, 128, 128, 0, 0, 0, 0, 0, 255);
        return ready;
    }

    private int at(int x, int y) {
        return canvas.pixels[x + y * 128];
    }

    private static int brightness(int argb) {
        // Sum of the three colour channels, from 0 to 765.
        return (argb >> 16 & 255) + (argb >> 8 & 255) + (argb & 255);
    }

    @Test
    public void eachLightTypeDrawsItsSprite() throws Exception {
        File data = folder.getRoot();
        File textures = new File(data, "textures");
        MapDataBuilder.file(textures, "0-5", new byte[] {0});
        // Texture 5 is a 2x1 image, red then blue. Stretched over the 64-pixel sprite, x 40 falls
        // in the red half, 88 in the blue half, and 20 lies outside 32..95.
        MapDataBuilder.file(textures, "1-5", SpriteSheetBuilder.sheet(2, 1, new int[] {0, 0xff0000, 0x0000ff}, new int[][] {{0, 0, 2, 1, 0}}, new byte[][] {{1, 2}}, null));
        Textures.loader = new TextureArchiveDecoder(new ResourceArchive(textures));
        assertTrue(show(new LightSpot(0, 5, 0, 0, -256, 512, 0, true, 0, 0, 0), null));
        assertEquals(0xffff0000, at(40, 64));
        assertEquals(0xff0000ff, at(88, 64));
        assertEquals(SKY, at(20, 64));

        LightSpot sun = new LightSpot(0, 5, 0, -256, 0, 512, 0xffffff, true, 0, 0, 0);
        LightSpot.clearSpriteCache();
        assertTrue(show(new LightSpot(1, 127, 0, 0, -256, 512, 0, true, 0, 0, 0), sun));
        assertTrue(brightness(at(64, 64)) > 100);
        // With the sun spot, the sphere's row 50 must outshine row 78 by more than 100, while the
        // corners of the sprite square outside the disc are opaque black.
        assertTrue(brightness(at(64, 50)) > brightness(at(64, 78)) + 100);
        assertTrue(brightness(at(64, 78)) > 0);
        assertEquals(0xff000000, at(33, 33));
        assertEquals(0xff000000, at(94, 94));
        assertTrue(brightness(at(64, 40)) > 0 && brightness(at(40, 64)) > 0 && brightness(at(88, 64)) > 0);

        LightModelBuilder.writeTo(data);
        CacheArchives.models = new ResourceArchive(new File(data, "models"));
        assertTrue(show(new LightSpot(2, LightModelBuilder.MODEL_ID, 0, 0, -256, 512, 0xffffff, true, 0, 0, 0), null));
        // Above 740 of 765, the centre is nearly white from the front triangle; the model sprite
        // leaves pixels outside its faces as SKY.
        assertTrue(brightness(at(64, 64)) > 740);
        int red = at(40, 90);
        assertTrue((red >> 16 & 255) > 200 && (red & 255) < 40);
        assertEquals(SKY, at(34, 34));
        assertEquals(SKY, at(93, 34));
        assertEquals(SKY, at(64, 94));

        // a lamp in front lights the sphere and the model from the front, as no light does
        LightSpot lamp = new LightSpot(0, 5, 0, 0, -512, 512, 0xffffff, false, 0, 0, 0);
        assertTrue(show(new LightSpot(2, LightModelBuilder.MODEL_ID, 0, 0, -256, 512, 0xffffff, true, 0, 0, 0), lamp));
        assertTrue(brightness(at(64, 64)) > 740);
        // Both caches are cleared so the sphere is rebuilt under the lamp instead of being reused
        // from the sun-lit draw.
        LightSpot.clearSpriteCache();
        LightSpot.clearAllSprites();
        assertTrue(show(new LightSpot(1, 127, 0, 0, -256, 512, 0, true, 0, 0, 0), lamp));
        assertTrue(brightness(at(64, 64)) > 740);

        // This spot still projects and reports ready, yet it changes no pixel.
        LightSpot behind = new LightSpot(0, 5, 0, 0, 256, 512, 0, true, 0, 0, 0);
        assertTrue(show(behind, null));
        for (int pixel : canvas.pixels) {
            assertEquals(SKY, pixel);
        }
    }

    @Test
    public void tooSmallOrMissingSpotsMakeNoSprite() throws Exception {
        // At size 16, projection fails. With an empty models folder, model 9 is missing, so
        // ensureReady answers false and nothing is drawn.
        assertFalse(new LightSpot(0, 5, 0, 0, -256, 16, 0, true, 0, 0, 0).projectLight(0, 0, 0, 128));
        CacheArchives.models = new ResourceArchive(folder.getRoot());
        assertFalse(show(new LightSpot(2, 9, 0, 0, -256, 512, 0xffffff, true, 0, 0, 0), null));
        for (int pixel : canvas.pixels) {
            assertEquals(SKY, pixel);
        }
    }
}
