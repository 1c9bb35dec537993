/*
 * Covers scene setup and scene bookkeeping that live in static state. GameLauncher.startup sizes
 * the tile, entity and visibility arrays and starts or replaces worker threads. Placing and taking
 * a location on a tile must leave the entity lists as they were. A record written by
 * FrameRecordData is read back, and the tests also check occlusion behind a wall, a point's
 * distance from a segment, and a strip scrolled by a replaced game clock. Several tests set
 * statics that later calls read, so each sets what it needs first.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SceneSetupTest {
    @Test
    public void startupWithOneWorkerSizesTheArraysAndStartsNoThread() {
        Canvas canvas = new Canvas(null, 32, 32);
        WorkerPool.workers = null;
        // With 4 layers and a 104x96 grid, arrays are indexed [layer][x][y]. Radius 25 gives
        // visibility rows of 2 * 25 + 1 = 51 and 52 occlusion cells. A tile size of 128 puts the
        // centre offset at 64.
        GameLauncher.startup(canvas, 1, 7, 4, 104, 96, 25, true, true);
        assertFalse(ThreadingState.enabled);
        assertNull(WorkerPool.workers);
        assertEquals(1, canvas.threadCount);
        assertEquals(128, TileSizes.tileSize);
        assertEquals(64, TileCenter.offset);
        assertEquals(4, TileLayers.count);
        assertEquals(4, TileTable.heightmaps.length);
        assertEquals(96, TileGrid.columns[3][103].length);
        assertEquals(96, TileKeys.keys[3][103].length);
        assertEquals(96, ScratchTiles.tiles[0][103].length);
        assertEquals(96, OverlayGrid.ids[103].length);
        assertEquals(65535, EntitySlots.entries.length);
        assertEquals(51, VisibilityGrid.visible[50].length);
        assertEquals(52, OcclusionGrid.cells.length);
        assertEquals(1, SplitConfig.parts);
        assertEquals(0, SceneEntity.splitPositions.length);
        assertEquals(RenderMode.standard, RenderMode.current);
        // Running startup again with both flags false drops the underlay grid and tile keys.
        GameLauncher.startup(canvas, 1, 7, 4, 104, 96, 25, false, false);
        assertNull(UnderlayGrid.values);
        assertNull(TileKeys.keys);
    }

    @Test
    public void startupWithSeveralWorkersRunsThreadsUntilStopAll() throws InterruptedException {
        Canvas canvas = new Canvas(null, 32, 32);
        WorkerPool.workers = null;
        GameLauncher.startup(canvas, 2, 7, 1, 16, 16, 5, false, false);
        // Two workers give 3 canvas threads, two parts with one split position between them, and 4
        // screen regions.
        Worker[] first = WorkerPool.workers;
        assertEquals(2, first.length);
        assertEquals(3, canvas.threadCount);
        assertEquals(2, SplitConfig.parts);
        assertEquals(1, SceneEntity.splitPositions.length);
        assertRegionsCoverTheScreen(4);
        for (Worker worker : first) {
            // Threads are set asynchronously, so the test waits until each one exists.
            while (worker.thread == null) {
                Thread.sleep(1);
            }
            assertTrue(worker.thread.isAlive());
        }
        // A second startup must stop the first workers. Each join waits at most 5 seconds before
        // the liveness check.
        GameLauncher.startup(canvas, 5, 7, 1, 16, 16, 5, false, false);
        for (Worker worker : first) {
            worker.thread.join(5000);
            assertFalse(worker.thread.isAlive());
        }
        assertEquals(5, WorkerPool.workers.length);
        assertEquals(4, SplitConfig.parts);
        assertRegionsCoverTheScreen(8);
        WorkerControl.stopAll();
        for (Worker worker : WorkerPool.workers) {
            worker.thread.join(5000);
            assertFalse(worker.thread.isAlive());
        }
    }

    /**
     * right and bottom are exclusive. The check inside the loop rejects any overlap, and the final
     * loops reject any gap in the 12x12 grid.
     */
    private static void assertRegionsCoverTheScreen(int count) {
        assertEquals(count, ScreenRegions.regions.length);
        boolean[][] covered = new boolean[12][12];
        for (Region region : ScreenRegions.regions) {
            for (int x = region.left; x < region.right; x++) {
                for (int y = region.top; y < region.bottom; y++) {
                    assertFalse(covered[x][y]);
                    covered[x][y] = true;
                }
            }
        }
        for (boolean[] column : covered) {
            for (boolean cell : column) {
                assertTrue(cell);
            }
        }
    }

    private static SceneEntity entity(boolean drawable, boolean fixed) {
        SceneEntity entity = new SceneEntity();
        entity.drawable = drawable;
        entity.fixed = fixed;
        return entity;
    }

    @Test
    public void placeOnTileThenTakeLocationLeavesTheListsAsTheyWere() {
        SceneCleaner.clear(true);
        TileGrid.columns = new TileColumn[1][3][3];
        TileGrid.columns[0][1][1] = new TileColumn(0);
        TileGrid.columns[0][2][2] = new TileColumn(0);
        // Puts entities on tile (2,2) so that the lists are not empty before the snapshot.
        ModelCacheLoader.placeOnTile(0, 2, 2, entity(true, true), entity(true, false));
        ModelCacheLoader.placeOnTile(0, 2, 2, entity(false, false), null);
        SceneEntity[][] lists = {StaticEntityLists.heads, DynamicEntityLists.heads, HiddenEntityLists.heads};
        SceneEntity[][] before = {lists[0].clone(), lists[1].clone(), lists[2].clone()};
        // A drawable fixed entity goes to the static list, a drawable moving one to the dynamic
        // list and a hidden one to the hidden list. Each list has one head per render mode.
        SceneEntity[] added = {entity(true, true), entity(true, false), entity(false, true)};
        for (int mode = 0; mode < 2; mode++) {
            RenderMode.current = mode == 0 ? RenderMode.standard : RenderMode.alternate;
            for (int kind = 0; kind < 3; kind++) {
                SceneFlags.dynamicChanged = false;
                ModelCacheLoader.placeOnTile(0, 1, 1, added[kind], null);
                assertSame(added[kind], lists[kind][mode]);
                // Only placing a dynamic entity sets dynamicChanged.
                assertEquals(kind == 1, SceneFlags.dynamicChanged);
                assertSame(added[kind], SlotManager.takeLocation(0, 1, 1));
                assertNull(TileGrid.columns[0][1][1].location);
                for (int list = 0; list < 3; list++) {
                    assertArrayEquals(before[list], lists[list]);
                }
            }
        }
        RenderMode.current = RenderMode.standard;
        // Tile (0,0) has no column, so nothing is placed, takeLocation returns null and the static
        // list stays unchanged.
        ModelCacheLoader.placeOnTile(0, 0, 0, added[0], null);
        assertNull(SlotManager.takeLocation(0, 0, 0));
        assertArrayEquals(before[0], lists[0]);
    }

    @Test
    public void readRecordDecodesARecordTheBuilderWrote() {
        // The values sit at width limits: 200 is above the signed byte range, 65535 is the top of
        // an unsigned short, and 70000 needs more than 16 bits.
        byte[] bytes = FrameRecordData.record("frame", 2, 1, -5, 70000, new int[] {7, 200, 9},
                new int[] {65535, 3}, new int[] {-1, 123456, 8});
        FrameRecord record = ModelCacheLoader.readRecord(new ByteStream(bytes), -116);
        assertEquals("frame", record.spriteName);
        assertEquals(2, record.top.id);
        assertEquals(1, record.bottom.id);
        assertEquals(-5, record.x);
        assertEquals(70000, record.y);
        assertArrayEquals(new int[] {7, 200, 9}, record.byteValues);
        assertArrayEquals(new int[] {65535, 3}, record.shortValues);
        assertArrayEquals(new int[] {-1, 123456, 8}, record.intValues);
    }

    @Test
    public void inRegionIsTrueOnlyForABoxHiddenBehindAWall() {
        // A single occluder, given as three points at depth 500.
        Clipper.occluders = new int[][] {{-20000, -20000, 500, 20000, -20000, 500, 0, 20000, 500}};
        Clipper.cameraY = 0;
        Bounds.cameraX = 0;
        ResourceResolver.cameraZ = 0;
        // With the camera at the origin, the box is hidden only when its third argument puts it
        // beyond the wall (1000, not 100) and its fourth keeps it inside the wall (-50, not
        // 30000).
        assertTrue(RegionChecker.inRegion(100, -50, 1000, -50, -9570, 100, 100));
        assertFalse(RegionChecker.inRegion(100, -50, 100, -50, -9570, 100, 100));
        assertFalse(RegionChecker.inRegion(100, -50, 1000, 30000, -9570, 100, 100));
        Bounds.cameraX = 500;
        ResourceResolver.cameraZ = 2000;
        // With the camera moved past the wall to depth 2000, the near box is now the one hidden.
        assertTrue(RegionChecker.inRegion(100, -50, 100, 400, -9570, 100, 100));
        assertFalse(RegionChecker.inRegion(100, -50, 1000, 400, -9570, 100, 100));
        Clipper.occluders = new int[0][];
        // Without occluders nothing is hidden.
        assertFalse(RegionChecker.inRegion(100, -50, 100, 400, -9570, 100, 100));
        RegionChecker.sink = new ResourceArchive(new java.io.File("."));
        RegionChecker.resetMode(0);
        assertNull(RegionChecker.sink);
    }

    @Test
    public void isWithinRangeTestsThePointAgainstTheSegmentAndItsEnds() {
        SegmentProximity segment = new SegmentProximity();
        segment.originX = 10;
        segment.originY = 10;
        segment.targetX = 110;
        segment.targetY = 10;
        segment.radius = 10;
        // A disabled segment reports false even for a point 2 units away.
        assertFalse(segment.isWithinRange(60, 12));
        segment.enabled = true;
        // The segment runs from (10,10) to (110,10) with radius 10. (60,18) is 8 away and (60,21)
        // is 11. (3,10) is 7 past the start and (-1,10) is 11. (117,13) is √58 ≈ 7.6 from the end
        // and (121,10) is 11.
        assertTrue(segment.isWithinRange(60, 18));
        assertFalse(segment.isWithinRange(60, 21));
        assertTrue(segment.isWithinRange(3, 10));
        assertFalse(segment.isWithinRange(-1, 10));
        assertTrue(segment.isWithinRange(117, 13));
        assertFalse(segment.isWithinRange(121, 10));
    }

    @Test
    public void drawScrolledTilesTheImageScrolledByTheGameClock() {
        Canvas canvas = new Canvas(null, 8, 1);
        int[] colours = {0xff000001, 0xff000002, 0xff000003, 0xff000004};
        Graphic graphic = new Graphic(new CanvasSprite(canvas, colours, 4, 1));
        ElementStyle style = new ElementStyle();
        style.scrollSpeed = 10;
        SlotManager strip = new SlotManager(graphic, graphic, style);
        Clock clock = GameClock.clock;
        int[] cycle = new int[1];
        // Each cycle is 20 ms after startNanos, so the offset depends only on cycle[0]. The real
        // clock is restored in finally for later tests.
        GameClock.clock = new Clock() {
            long elapsedNanos(byte check) {
                return GameClock.startNanos + cycle[0] * 20000000L;
            }
        };
        try {
            for (int step : new int[] {1, 6}) {
                cycle[0] = step;
                strip.drawScrolled(1, 0, 0, 8, 0);
                for (int x = 0; x < 8; x++) {
                    // Step s shifts the 4-pixel image s mod 4 pixels to the right across the
                    // 8-pixel row. At step 1, pixel 0 shows colours[3], and step 6 shifts it by 2.
                    assertEquals(colours[(x + 4 - step % 4) % 4], canvas.pixels[x]);
                }
            }
        } finally {
            GameClock.clock = clock;
        }
    }
}
