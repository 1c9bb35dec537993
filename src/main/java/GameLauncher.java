/**
 * Configures the shared scene and renderer state and tears it down again. startup copies the
 * geometry, tile shift, level count, scene size and view radius into static holders on other
 * classes, then sizes the tile, entity, draw-list and visibility arrays from them. When more than
 * one worker is asked for and the geometry supports it, it also starts one worker thread per
 * worker and builds the screen regions that the frame is split across. shutdown drops this class's
 * own static references. Error messages and thread names are built from labels that are
 * XOR-decoded when the class loads.
 */
final class GameLauncher extends ResourceBase {

    String playerName;
    static int[] tileColors = new int[4096];
    static ObjectCache cache = new ObjectCache();
    static IntPair sprites;
    static float[] heights = new float[16];
    static float ratio = 0.25F;
    static double timer;
    /**
     * Decoded once at class load; index 0 prefixes shutdown errors, index 1 prefixes worker thread
     * names, and indexes 2 to 4 build the constructor's error text.
     */
    private static final String labels[] =
            {decodeString(decodeChars("")), decodeString(decodeChars("")),
             decodeString(decodeChars("")), decodeString(decodeChars("")),
             decodeString(decodeChars(""))};

    static {
        sprites = new IntPair(117, 4);
    }

    /**
     * Must run before anything reads the scene arrays, because it replaces every one of them.
     * Calling it again discards the old arrays and, in the multithreaded case, stops the previous
     * workers first.
     */
    static final void startup(Geometry g, int workerCount, int tileShift, int levels, int width, int height, int viewRadius, boolean tileGrid, boolean entitySlots) {
        SceneContext.geometry = g;
        WorkerConfig.workerCount = workerCount;
        // Both conditions are required, so a workerCount of 1 or a geometry without thread support
        // gives the single-threaded layout further down.
        boolean multithreaded = WorkerConfig.workerCount > 1 && SceneContext.geometry.supportsMultithreading();
        ThreadingState.enabled = multithreaded;
        Config.tileShift = tileShift;
        // The tile size is a power of two taken from the shift; a shift of 7 gives a size of 128
        // and a centre offset of 64.
        TileSizes.tileSize = 1 << Config.tileShift;
        TileCenter.offset = TileSizes.tileSize >> 1;
        Math.sqrt(
                TileCenter.offset * TileCenter.offset +
                TileCenter.offset * TileCenter.offset);
        TileLayers.count = levels;
        SceneWidth.tiles = width;
        SceneHeight.tiles = height;
        ViewRange.radius = viewRadius;
        SceneState.current = SceneStates.create(-39708446);
        SceneCleaner.clear(true);
        // Tile columns are indexed as [level][x][y], the same order used by the key array below.
        TileGrid.columns = new TileColumn[levels][SceneWidth.tiles][SceneHeight.tiles];
        TileTable.heightmaps = new HeightMap[levels];
        // With tileGrid false the underlay, flag, overlay and scratch arrays are set to null, so
        // code that reads them has to check for that. The scratch arrays hold a single level only.
        if (tileGrid) {
            UnderlayGrid.values = new int[SceneWidth.tiles][SceneHeight.tiles];
            TileFlags.flags = new byte[SceneWidth.tiles][SceneHeight.tiles];
            OverlayGrid.ids = new short[SceneWidth.tiles][SceneHeight.tiles];
            ScratchTiles.tiles = new TileColumn[1][SceneWidth.tiles][SceneHeight.tiles];

            ScratchLevels.levels = new HeightMap[1];
        } else {
            UnderlayGrid.values = null;
            TileFlags.flags = null;
            OverlayGrid.ids = null;
            ScratchTiles.tiles = null;
            ScratchLevels.levels = null;
        }
        // The slot count is reset to zero in both branches, so a second startup always begins with
        // no entity slots in use.
        if (entitySlots) {
            TileKeys.keys = new long[levels][width][height];
            EntitySlots.entries = new SceneEntity[65535];
            EntitySlots.used = new boolean[65535];
            EntitySlotCount.count = 0;
        } else {
            TileKeys.keys = null;
            EntitySlots.entries = null;
            EntitySlots.used = null;
            EntitySlotCount.count = 0;
        }
        SceneCache.reset(false);
        // Fixed capacities: 10000 queued items and 5000 draw-list entries and actors. Their counts
        // start at zero.
        FrontItems.items = new RenderItem[2];
        BackItems.items = new RenderItem[2];
        SideItems.items = new RenderItem[2];
        ItemQueue.items = new RenderItem[10000];
        ItemQueueSize.count = 0;
        DrawList.items = new RenderItem[5000];
        DrawListSize.count = 0;
        ActorList.actors = new Actor[5000];
        ActorListSize.count = 0;
        // The grid covers the viewer's tile plus viewRadius tiles each way; a radius of 25 gives
        // 51 by 51. The occlusion arrays are one cell larger on each axis.
        VisibilityGrid.visible = new boolean[ViewRange.radius + ViewRange.radius + 1][ViewRange.radius + ViewRange.radius + 1];
        OcclusionGrid.cells = new boolean[ViewRange.radius + ViewRange.radius + 2][ViewRange.radius + ViewRange.radius + 2];
        OcclusionRows.rows = new int[ViewRange.radius + ViewRange.radius + 2];
        RenderMode.current = RenderMode.standard;
        if (ThreadingState.enabled) {
            LevelVisibility.visible = new boolean[levels][ViewRange.radius + ViewRange.radius + 1][ViewRange.radius + ViewRange.radius + 1];
            LevelMasks.masks = new boolean[levels][][];
            // Stops the threads from an earlier startup before the array that refers to them is
            // replaced.
            if (WorkerPool.workers != null) {
                WorkerControl.stopAll();
            }
            WorkerPool.workers = new Worker[WorkerConfig.workerCount];
            // Counts the calling thread as well. It binds to index 0, and the workers are numbered
            // from 1 to workerCount.
            SceneContext.geometry.setThreadCount(WorkerPool.workers.length +
                                         1);
            SceneContext.geometry.bindThread(0);
            for (int i = 0; i < WorkerPool.workers.length; i++) {
                WorkerPool.workers[i] = new Worker(i+1, SceneContext.geometry);
                new Thread(WorkerPool.workers[i],
                           new StringBuffer(labels[1]).append(i).toString())
                        .start();
            }
            int regionCount;
            // Two workers give 4 regions in 2 parts, three give 6 in 3, and any other count gives
            // 8 in 4.
            if (WorkerConfig.workerCount == 2) {
                regionCount = 4;
                SplitConfig.parts = 2;
            } else if (WorkerConfig.workerCount == 3) {
                regionCount = 6;
                SplitConfig.parts = 3;
            } else {
                regionCount = 8;
                SplitConfig.parts = 4;
            }
            ScreenRegions.regions = new Region[regionCount];
            for (int i = 0; i < regionCount; i++) {
                // The layout row is chosen as workerCount - 2, so two workers read row 0.
                ScreenRegions.regions[i] = new Region(RegionLayouts.layouts[WorkerConfig.workerCount - 2][i]);
            }
        } else {
            SplitConfig.parts = 1;
        }
        // In the single-threaded case parts is 1, so both split arrays have length 0.
        RegionSplits.offsets = new int[SplitConfig.parts - 1];
        SceneEntity.splitPositions = new int[SplitConfig.parts - 1];
    }

    /**
     * Nulls the sprite, colour, height and cache references. A RuntimeException is rethrown
     * through ExceptionWrapper, with the flag value added to the message.
     */
    public static void shutdown(boolean flag) {
        try {
            sprites = null;
            tileColors = null;
            heights = null;
            cache = null;
            if (!flag) {
                return;
            }
            cache = null;
        } catch (RuntimeException exc) {
            throw ExceptionWrapper.wrapError(exc,
                               new StringBuffer(labels[0]).append(flag).append(
                                       ')').toString());
        }
    }

    public GameLauncher() {
    }

    /**
     * The int argument is used only in the error text. The message records whether the name was
     * null (labels[2]) or not (labels[4]) instead of the name itself.
     */
    GameLauncher(String playerName, int i) {
        try {
            this.playerName = playerName;
        } catch (RuntimeException exc) {
            throw ExceptionWrapper.wrapError(exc,
                               new StringBuffer(labels[3]).append(playerName !=
                                                                  null ?
                                                                  labels[
                                                                          4] :
                                                                  labels[
                                                                          2]).
                                                          append(',').append(i)
                                                          .append(')').
                                                          toString());
        }
    }

    /**
     * Only a one-character array is changed, by XOR with 0x53. Longer and empty arrays are
     * returned as they are, and decodeString then processes them.
     */
    private static char[] decodeChars(String text) {
        char chars[] = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    /**
     * XORs each char with one of five key chars, chosen by index mod 5, so position 5 reuses the
     * key of position 0. The resulting String is interned.
     */
    private static String decodeString(char chars[]) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 -> 't';
                case 1 -> 'z';
                case 2 -> 'U';
                case 3 -> 'v';
                default -> 'S';
            });
        }
        return new String(chars).intern();
    }
}
