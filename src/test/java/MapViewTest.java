/*
 * Runs the map view end to end against data from MapDataBuilder in a temporary folder. The first
 * test sets SceneRenderer's static size and camera, initializes it with loaders over each archive,
 * then finds and selects the region. It draws the floor into a 256x256 canvas and checks pixel
 * colours, icon projection, placed objects and a polygon outline. Finally it rewrites one underlay
 * and redraws. The second test draws one location's icon rotated over its footprint.
 */
import static org.junit.Assert.*;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each loader gets its own ResourceArchive over a subfolder of the temporary root, matching
     * the folder names MapDataBuilder uses.
     */
    private ResourceArchive archive(String name) {
        return new ResourceArchive(new File(folder.getRoot(), name));
    }

    // Colour of one pixel of map tile (x, y) at 4 px per tile, y up from the bottom of a 256x256 canvas.
    private static int tile(Canvas canvas, int x, int y, int dx, int dy) {
        // Tile y = 0 occupies rows 252..255, so larger y moves up the canvas. For example, tile
        // (5,30) at offset (0,0) reads index 20 + 132 * 256.
        return canvas.pixels[x * 4 + dx + (252 - y * 4 + dy) * 256];
    }

    @Test
    public void drawsTheAreaAndGivesIconPositions() throws Exception {
        MapDataBuilder.writeTo(folder.getRoot());
        // The 64x64 scene starts at chunk (2,3), that is, tile (128,192).
        SceneRenderer.sizeX = 64;
        SceneRenderer.sizeY = 64;
        SceneRenderer.cameraX = MapDataBuilder.CHUNK_X * 64;
        SceneRenderer.cameraY = MapDataBuilder.CHUNK_Y * 64;
        VariableTable variables = new VariableTable(1);
        variables.values[0] = 1;
        // Kept in a variable so that the later flush(-123) clears the same underlay loader the
        // renderer was given.
        ExceptionWrapper underlays = new ExceptionWrapper(null, 128, archive("underlays"));
        SceneRenderer.initialize(archive("map"), new FloorLoader(archive("overlays"), -1), underlays,
                new LocDefLoader(archive("locations")), new SceneHelper(), new LocModelLoader(archive("locations"), archive("sprites")), variables);
        // (3210,3220) lies in the 3200..3263 area, so it finds region 0. x = 3300 is outside, so
        // it finds none.
        ObjectNode area = SceneRenderer.findRegion(3210, 3220);
        assertSame(SceneRenderer.getRegion(0), area);
        assertNull(SceneRenderer.findRegion(3300, 3220));
        assertEquals(1, SceneRenderer.buildRegionList(3210, 3220).count((byte) 0));
        // A region must be selected before initTileArrays, and the arrays must exist before
        // computeFloorColors, loadRegion and drawScene fill and draw them.
        SceneRenderer.selectRegion(area.key);
        SceneRenderer.initTileArrays();
        TextureArchiveDecoder decoder = new TextureArchiveDecoder(archive("textures"));
        Canvas canvas = new Canvas(decoder, 256, 256);
        SceneRenderer.computeFloorColors(decoder, 0, 0);
        SceneRenderer.loadRegion(canvas, 0, 0);
        SceneRenderer.setViewBounds(128, 256, 192, 192, 0, 0, 256, 256);
        SceneRenderer.drawScene(canvas);

        // Column 5 lies in the dark half and column 58 in the light half. Both are sampled at row
        // 30, away from every special tile.
        int dark = tile(canvas, 5, 30, 0, 0);
        int light = tile(canvas, 58, 30, 0, 0);
        assertEquals(0xFF303030, dark);
        assertEquals(0xFF919191, light);
        // the window x-4..x+5 holds 4 dark and 6 light columns
        assertEquals(0xFF686868, tile(canvas, 32, 30, 0, 0));
        // overlay shape 1 covers the lower-left half of the tile, the rest shows the underlay
        assertEquals(0xFFC10000, tile(canvas, 10, 10, 0, 3));
        assertEquals(dark, tile(canvas, 10, 10, 3, 0));
        assertEquals(0xFF06C100, tile(canvas, 12, 10, 1, 1));
        for (int dy = 0; dy < 4; dy++) {
            assertEquals(0xFFCCCCCC, tile(canvas, 20, 20, 3, dy));
            assertEquals(dark, tile(canvas, 20, 20, 2, dy));
        }
        // Tiles (0,0) and (4,0) get the same bytes from the builder, yet the test expects black at
        // (0,0) and a different colour at (4,0).
        assertEquals(-11840664, tile(canvas, 4, 0, 0, 0));
        assertEquals(0xFF000000, tile(canvas, 0, 0, 0, 0));
        assertEquals(dark, tile(canvas, 50, 10, 2, 2));

        // Only one icon is projected, with id 9. screenX 160 = 40 * 4 and screenY 96 = 256 - 40 *
        // 4, which puts it at tile (40,40).
        NodeList icons = SceneRenderer.projectScene(canvas);
        SpriteInstance icon = (SpriteInstance) icons.first(0);
        assertNull(icons.next(0));
        assertEquals(9, icon.id);
        assertEquals(160, icon.screenX);
        assertEquals(96, icon.screenY);
        // The 4x4 blue sprite covers rows screenY-4..screenY-1 and columns screenX..screenX+3. Row
        // screenY-5 already shows the light floor.
        assertEquals(0xFF0000FF, canvas.pixels[icon.screenX + (icon.screenY - 1) * 256]);
        assertEquals(0xFF0000FF, canvas.pixels[icon.screenX + 3 + (icon.screenY - 4) * 256]);
        assertEquals(light, canvas.pixels[icon.screenX + (icon.screenY - 5) * 256]);

        PlacementList placements = new PlacementList();
        placements.count = 2;
        // Each packed entry holds plane << 28 | x << 14 | y. Both point at (3210,3220); the second
        // is on plane 1.
        placements.packed = new int[] {3210 << 14 | 3220, 1 << 28 | 3210 << 14 | 3220};
        placements.ids = new int[] {5, 6};
        SceneRenderer.locPlacements = placements;
        SceneRenderer.spawnPlacedObjects();
        // After spawning, the list holds two instances. The one at sentinel.prev is id 5, at
        // area-local tile (10,20), that is, 3210 - 3200 and 3220 - 3200.
        assertEquals(2, SceneRenderer.spriteList.count((byte) 0));
        SpriteInstance placed = (SpriteInstance) SceneRenderer.spriteList.sentinel.prev;
        assertEquals(5, placed.id);
        assertEquals(10, placed.tileX);
        assertEquals(20, placed.tileY);

        // an 8x8 tile area around the placed instance: filled, then outlined in its palette colour
        Offsets area8 = new Offsets();
        // The points are the corners of an 8x8 square. Palette entry -1 is opaque white, so filled
        // pixels read -1, outline pixels read 0xFF112233, and untouched pixels stay 0.
        area8.points = new int[] {0, 0, 8, 0, 8, 8, 0, 8};
        area8.outlineColor = 0xFF112233;
        area8.palette = new int[] {-1};
        area8.paletteIndex = new byte[4];
        Canvas shapes = new Canvas(null, 256, 256);
        SceneRenderer.drawPolyShape(shapes, placed, area8);
        assertEquals(0xFF112233, shapes.pixels[56 + 160 * 256]);
        assertEquals(-1, shapes.pixels[56 + 176 * 256]);
        assertEquals(-1, shapes.pixels[40 + 160 * 256]);
        assertEquals(0, shapes.pixels[80 + 160 * 256]);

        // a fully saturated dark underlay (0x008000) keeps its hue
        MapDataBuilder.file(new File(folder.getRoot(), "underlays"), "1-0", MapDataBuilder.bytes(1, 0, 0x80, 0, 0));
        // Flushing makes the loader read the rewritten file. initTileArrays and loadRegion then
        // rebuild the tiles before drawScene shows the new colour.
        underlays.flush(-123);
        SceneRenderer.initTileArrays();
        SceneRenderer.loadRegion(canvas, 0, 0);
        SceneRenderer.drawScene(canvas);
        assertEquals(0xFF036000, tile(canvas, 5, 30, 0, 0));
        SceneRenderer.releaseTiles();
    }

    @Test
    public void drawsARotatedObjectIconOverItsFootprint() throws Exception {
        MapDataBuilder.writeTo(folder.getRoot());
        // Set before loading the definition so that drawSprite can reach the sprites archive
        // through the static loader.
        SceneRenderer.locModelLoader = new LocModelLoader(archive("locations"), archive("sprites"));
        LocDef object = new LocDefLoader(archive("locations")).load(2, (byte) 0);
        Canvas canvas = new Canvas(null, 32, 32);
        SpriteDrawer.drawSprite(4, 1, canvas, 20, object, 8);
        // a 2x1 footprint turned once is 1 tile wide and 2 high; the red/green icon turns clockwise with it
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                // Only columns 8..11 and rows 16..23 are painted: red on rows 16..19 and green on
                // rows 20..23. Every other pixel must stay 0.
                int expected = x < 8 || x >= 12 || y < 16 || y >= 24 ? 0 : y < 20 ? 0xFFFF0000 : 0xFF00FF00;
                assertEquals(x + "," + y, expected, canvas.pixels[x + y * 32]);
            }
        }
    }
}
