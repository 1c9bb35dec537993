final class GameLauncher extends ResourceBase {

    String playerName;
    static int[] tileColors = new int[4096];
    static ObjectCache cache = new ObjectCache();
    static IntPair sprites;
    static float[] heights = new float[16];
    static float ratio = 0.25F;
    static double timer;
    private static final String labels[] =
            {decodeString(decodeChars("")), decodeString(decodeChars("")),
             decodeString(decodeChars("")), decodeString(decodeChars("")),
             decodeString(decodeChars(""))};

    static {
        sprites = new IntPair(117, 4);
    }

    static final void startup(Geometry g, int numPlayers, int zoom, int depth, int width, int height, int viewRadius, boolean tileGrid, boolean use) {
        SceneContext.geometry = g;
        WorkerConfig.workerCount = numPlayers;
        boolean sync = WorkerConfig.workerCount > 1 && SceneContext.geometry.supportsMultithreading();
        ThreadingState.enabled = sync;
        Config.tileShift = zoom;
        TileSizes.tileSize = 1 << Config.tileShift;
        TileCenter.offset = TileSizes.tileSize >> 1;
        Math.sqrt(
                TileCenter.offset * TileCenter.offset +
                TileCenter.offset * TileCenter.offset);
        TileLayers.count = depth;
        SceneWidth.tiles = width;
        SceneHeight.tiles = height;
        ViewRange.radius = viewRadius;
        SceneState.current = SceneStates.create(-39708446);
        SceneCleaner.clear(true);
        TileGrid.columns = new TileColumn[depth][SceneWidth.tiles][SceneHeight.tiles];
        TileTable.heightmaps = new HeightMap[depth];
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
        if (use) {
            TileKeys.keys = new long[depth][width][height];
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
        FrontItems.items = new RenderItem[2];
        BackItems.items = new RenderItem[2];
        SideItems.items = new RenderItem[2];
        ItemQueue.items = new RenderItem[10000];
        ItemQueueSize.count = 0;
        DrawList.items = new RenderItem[5000];
        DrawListSize.count = 0;
        ActorList.actors = new Actor[5000];
        ActorListSize.count = 0;
        VisibilityGrid.visible = new boolean[ViewRange.radius + ViewRange.radius + 1][ViewRange.radius + ViewRange.radius + 1];
        OcclusionGrid.cells = new boolean[ViewRange.radius + ViewRange.radius + 2][ViewRange.radius + ViewRange.radius + 2];
        OcclusionRows.rows = new int[ViewRange.radius + ViewRange.radius + 2];
        RenderMode.current = RenderMode.standard;
        if (ThreadingState.enabled) {
            LevelVisibility.visible = new boolean[depth][ViewRange.radius + ViewRange.radius + 1][ViewRange.radius + ViewRange.radius + 1];
            LevelMasks.masks = new boolean[depth][][];
            if (WorkerPool.workers != null) {
                WorkerControl.stopAll();
            }
            WorkerPool.workers = new Worker[WorkerConfig.workerCount];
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
                ScreenRegions.regions[i] = new Region(RegionLayouts.layouts[WorkerConfig.workerCount - 2][i]);
            }
        } else {
            SplitConfig.parts = 1;
        }
        RegionSplits.offsets = new int[SplitConfig.parts - 1];
        SceneEntity.splitPositions = new int[SplitConfig.parts - 1];
    }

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

    GameLauncher(String s, int i) {
        try {
            playerName = s;
        } catch (RuntimeException exc) {
            throw ExceptionWrapper.wrapError(exc,
                               new StringBuffer(labels[3]).append(s !=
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

    private static char[] decodeChars(String el) {
        char enc[] = el.toCharArray();
        if (enc.length == 1) {
            enc[0] ^= 0x53;
        }
        return enc;
    }

    private static String decodeString(char enc[]) {
        for (int i = 0, l = enc.length; i < l; i++) {
            char c = enc[i];
            enc[i] = (char) (c ^ switch (i % 5) {
                case 0 -> 't';
                case 1 -> 'z';
                case 2 -> 'U';
                case 3 -> 'v';
                default -> 'S';
            });
        }
        return new String(enc).intern();
    }
}
