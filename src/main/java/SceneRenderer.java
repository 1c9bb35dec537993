class SceneRenderer {

    static SceneHelper sceneHelper;
    private static FloorLoader floorDefs;
    static LocDefLoader locDefLoader;
    static LocModelLoader locModelLoader;
    static ResourceArchive archive;
    private static IntSparseArray regionCache;
    private static ExceptionWrapper wrapper;
    static Scorer varContext;
    static ObjectNode currentRegion;
    static int jitterX;
    static byte[][][] landHeights;
    private static short[] scratchShorts;
    static int jitterY;
    static NodeList spriteList;
    static int lightLevel;
    static float zoomX;
    private static byte[] scratchBytes;
    static PlacementList locPlacements;
    static float zoomY;
    static int viewMaxY;
    static int screenLeft;
    private static IntSparseArray stackedLocs;
    static int screenRight;
    static int screenBottom;
    static int viewMaxX;
    static int viewMinX;
    private static EntityQueue[][][] entityTiles;
    private static byte[] tileColorHigh;
    static int cameraX;
    static int cameraY;
    private static int[] overlayColors;
    private static short[] tileColorLow;
    private static byte[] tileTextureIds;
    private static byte[] tileShapes;
    static int sizeX;
    private static byte[] tileRotations;
    static int sizeY;
    private static byte[] tileOverlayIds;
    private static short[] tileData;
    static int screenTop;
    static int viewMinY;

    static {
        regionCache = new IntSparseArray(16);
        jitterX = (int) (Math.random() * 11.0) - 5;
        scratchShorts = new short[1];
        scratchBytes = new byte[1];
        jitterY = (int) (Math.random() * 17.0) - 8;
        spriteList = new NodeList();
    }

    static final void drawPolyShape(Geometry geo, SpriteInstance instance, Offsets offsets) {
        if (offsets.points != null) {
            int[] buf = new int[offsets.points.length];
            for (int i = 0; i < buf.length / 2; i++) {
                int px = offsets.points[i * 2] + instance.tileX;
                int py = offsets.points[i * 2 + 1] + instance.tileY;
                buf[i * 2] = screenLeft + ((screenRight - screenLeft) * (px - viewMinX)) / (viewMaxX - viewMinX);
                buf[i * 2 + 1] = screenBottom - ((screenBottom - screenTop) * (py - viewMinY)) / (viewMaxY - viewMinY);
            }
            Outlines.draw(geo, buf, offsets.outlineColor);
            if (offsets.shading > 0) {
                for (int i = 0; i < buf.length / 2 - 1; i++) {
                    int x1 = buf[i * 2];
                    int y1 = buf[i * 2 + 1];
                    int x2 = buf[(i + 1) * 2];
                    int y2 = buf[(i + 1) * 2 + 1];
                    if (x2 < x1) {
                        int tx = x1;
                        int ty = y1;
                        x1 = x2;
                        y1 = y2;
                        x2 = tx;
                        y2 = ty;
                    } else if (x2 == x1 && y2 < y1) {
                        int tty = y1;
                        y1 = y2;
                        y2 = tty;
                    }
                    geo.drawTriangle(x1, y1, x2, y2, offsets.palette[offsets.paletteIndex[i] & 255], 1, offsets.shading, offsets.scaleS, offsets.scaleE);
                }
                int x1 = buf[buf.length - 2];
                int y1 = buf[buf.length - 1];
                int x2 = buf[0];
                int y2 = buf[1];
                if (x2 < x1) {
                    int tx = x1;
                    int ty = y1;
                    x1 = x2;
                    y1 = y2;
                    x2 = tx;
                    y2 = ty;
                } else if (x2 == x1 && y2 < y1) {
                    int tty = y1;
                    y1 = y2;
                    y2 = tty;
                }
                geo.drawTriangle(x1, y1, x2, y2, offsets.palette[offsets.paletteIndex[offsets.paletteIndex.length - 1] & 255], 1, offsets.shading, offsets.scaleS, offsets.scaleE);
                return;
            }
            for (int i = 0; i < buf.length / 2 - 1; i++) {
                geo.drawLine(offsets.palette[offsets.paletteIndex[i] & 255], buf[(i + 1) * 2], (byte) -19, buf[i * 2 + 1], buf[(i + 1) * 2 + 1], buf[i * 2]);
            }
            geo.drawLine(offsets.palette[offsets.paletteIndex[offsets.paletteIndex.length - 1] & 255], buf[0], (byte) -113, buf[buf.length - 1], buf[1], buf[buf.length - 2]);
        }
    }

    private static final void drawLocModels(Geometry geo, int x, int y, int w, int h, short[] shorts, byte[] bytes) {
        if (shorts == null) {
            return;
        }
        for (int i = 0; i < shorts.length; i++) {
            LocDef def = locDefLoader.load(shorts[i] & 0xffff, (byte) 125);
            int modelIndex = def.modelIndex;
            if (modelIndex == -1) {
                continue;
            }
            LocType type = locModelLoader.load(modelIndex, (byte) -48);
            SpriteCanvas model = type.getModel(geo, def.rotatable ? ((bytes[i] >> 6) & 3) : 0, -2046493901, def.useFlag ? def.flag : false);
            if (model == null) {
                continue;
            }
            int scaledW = (w * model.getWidth()) >> 2;
            int scaleH = (h * model.getHeight()) >> 2;
            if (type.stretch) {
                int tx = def.scaleX;
                int ty = def.scaleY;
                if (((bytes[i] >> 6) & 1) == 1) {
                    int a = tx;
                    int b = ty;
                    tx = b;
                    ty = a;
                }
                scaledW = tx * w;
                scaleH = ty * h;
            }
            if (scaledW == 0 || scaleH == 0) {
                continue;
            }
            if (type.overlayColor != 0) {
                model.drawRectEx(x, y - scaleH + h, scaledW, scaleH, 0, type.overlayColor | 0xff000000, 1);
            } else {
                model.fillRectFast(x, y - scaleH + h, scaledW, scaleH);
            }
        }
    }

    private static final NodeList projectSprites(Geometry geo, int tileRatioX, int tileRatioY, int cx, int cy) {
        SpriteInstance instance = (SpriteInstance) spriteList.first(-35);
        while (instance != null) {
            projectSprite(geo, instance, tileRatioX, tileRatioY, cx, cy);
            instance = (SpriteInstance) spriteList.next(-83);
        }
        return spriteList;
    }

    private static final void spawnSceneSprites() {
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                int id = tileData[x + y * sizeX] & 0xffff;
                if (id == 0) {
                    continue;
                }
                if (id == 65535) {
                    SpriteSpan span = (SpriteSpan) stackedLocs.get(x << 16 | y, -1);
                    if (span != null) {
                        for (int i = 0; i < span.rowOffsets.length; i++) {
                            LocDef def = locDefLoader.load(span.rowOffsets[i] & 0xffff, (byte) 8);
                            int id2 = def.id;
                            if (def.variants != null) {
                                LocDef resolved = def.resolveVariant(40, varContext);
                                if (resolved != null) {
                                    id2 = resolved.id;
                                }
                            }
                            if (id2 != -1) {
                                SpriteInstance instance = new SpriteInstance(id2);
                                instance.tileX = x;
                                instance.tileY = y;
                                spriteList.add(instance, true);
                            }
                        }
                    }
                } else {
                    LocDef def = locDefLoader.load(id - 1, (byte) 124);
                    int id2 = def.id;
                    if (def.variants != null) {
                        LocDef resolved = def.resolveVariant(40, varContext);
                        if (resolved != null) {
                            id2 = resolved.id;
                        }
                    }
                    if (id2 != -1) {
                        SpriteInstance instance = new SpriteInstance(id2);
                        instance.tileX = x;
                        instance.tileY = y;
                        spriteList.add(instance, true);
                    }
                }
            }
        }
        for (int floor = 0; floor < 3; floor++) {
            for (int cx = 0; cx < entityTiles[0].length; cx++) {
                for (int cy = 0; cy < entityTiles[0][0].length; cy++) {
                    EntityQueue tiles = entityTiles[floor][cx][cy];
                    if (tiles == null) {
                        continue;
                    }
                    TileRegion region = (TileRegion) tiles.first((byte) -109);
                    while (region != null) {
                        if (region.tileShorts != null) {
                            for (int i = 0; i < region.tileShorts.length; i++) {
                                LocDef def = locDefLoader.load(region.tileShorts[i] & 0xffff, (byte) 127);
                                int id2 = def.id;
                                if (def.variants != null) {
                                    LocDef resolved = def.resolveVariant(40, varContext);
                                    if (resolved != null) {
                                        id2 = resolved.id;
                                    }
                                }
                                if (id2 != -1) {
                                    SpriteInstance instance = new SpriteInstance(id2);
                                    instance.tileX = ((cx + (cameraX >> 6)) * 64 + region.offsetX) - cameraX;
                                    instance.tileY = ((cy + (cameraY >> 6)) * 64 + region.offsetY) - cameraY;
                                    spriteList.add(instance, true);
                                }
                            }
                        }
                        region = (TileRegion) tiles.next(true);
                    }
                }
            }
        }
    }

    static final void spawnPlacedObjects() {
        int[] spawnBuf = new int[3];
        for (int i = 0; i < locPlacements.count; i++) {
            if (currentRegion.place(spawnBuf, (locPlacements.packed[i] >> 14) & 16383, locPlacements.packed[i] & 16383, (locPlacements.packed[i] >> 28) & 3, 123)) {
                SpriteInstance instance = new SpriteInstance(locPlacements.ids[i]);
                instance.tileX = spawnBuf[1] - cameraX;
                instance.tileY = spawnBuf[2] - cameraY;
                spriteList.add(instance, true);
            }
        }
    }

    static final void setViewBounds(int bx, int by, int ex, int ey, int left, int top, int right, int bottom) {
        viewMinX = bx - cameraX;
        viewMaxY = by - cameraY;
        viewMaxX = ex - cameraX;
        viewMinY = ey - cameraY;
        screenLeft = left;
        screenTop = top;
        screenRight = right;
        screenBottom = bottom;
    }

    static final void drawScene(Geometry geo) {
        int width = viewMaxX - viewMinX;
        int height = viewMaxY - viewMinY;
        drawTerrain(geo, ((screenRight - screenLeft) << 16) / width, ((screenBottom - screenTop) << 16) / height, 0, 0);
    }

    private static final void drawTileShape(Geometry geo, int x, int y, int w, int h, int color, int shape, int rotation, short[] shorts, byte[] bytes, boolean terrainPass) {
        if (terrainPass || color != 0 || shape > 0) {
            if (shape == 0) {
                geo.fillRect(x, y, w, h, color, 0);
            } else {
                int adj = rotation & 63;
                if (adj != 0 && w > 1 && h > 1) {
                    int blendMode = terrainPass ? 0 : 1;
                    Shade.draw(landHeights, h, adj, overlayColors[shape], geo, y, -15740, w, color, x, lightLevel, (rotation >> 6) & 3, blendMode);
                } else {
                    int colorId = overlayColors[shape];
                    if (terrainPass || colorId != 0) {
                        geo.fillRect(x, y, w, h, colorId, 0);
                    }
                }
            }
        }
        if (shorts != null) {
            int rightX = w == 1 ? x : x + w - 1;
            int bottomY = h == 1 ? y : y + h - 1;
            for (int i = 0; i < shorts.length; i++) {
                int j = bytes[i] & 63;
                if (j == 0 || j == 2 || j == 3 || j == 9) {
                    LocDef def = locDefLoader.load(shorts[i] & 0xffff, (byte) 126);
                    if (def.modelIndex != -1) {
                        continue;
                    }
                    int lineColor = -3355444;
                    if (def.kind == 1) {
                        lineColor = -3407872;
                    }
                    int orient = (bytes[i] >> 6) & 3;
                    if (j == 0) {
                        if (orient == 0) {
                            geo.drawVLine(x, y, h, lineColor, 0);
                        } else if (orient == 1) {
                            geo.drawHLine(x, y, w, lineColor, 0);
                        } else if (orient == 2) {
                            geo.drawVLine(rightX, y, h, lineColor, 0);
                        } else {
                            geo.drawHLine(x, bottomY, w, lineColor, 0);
                        }
                    } else if (j == 2) {
                        if (orient == 0) {
                            geo.drawVLine(x, y, h, -1, 0);
                            geo.drawHLine(x, y, w, lineColor, 0);
                        } else if (orient == 1) {
                            geo.drawVLine(rightX, y, h, -1, 0);
                            geo.drawHLine(x, y, w, lineColor, 0);
                        } else if (orient == 2) {
                            geo.drawVLine(rightX, y, h, -1, 0);
                            geo.drawHLine(x, bottomY, w, lineColor, 0);
                        } else {
                            geo.drawVLine(x, y, h, -1, 0);
                            geo.drawHLine(x, bottomY, w, lineColor, 0);
                        }
                    } else if (j == 3) {
                        if (orient == 0) {
                            geo.drawHLine(x, y, 1, lineColor, 0);
                        } else if (orient == 1) {
                            geo.drawHLine(rightX, y, 1, lineColor, 0);
                        } else if (orient == 2) {
                            geo.drawHLine(rightX, bottomY, 1, lineColor, 0);
                        } else {
                            geo.drawHLine(x, bottomY, 1, lineColor, 0);
                        }
                    } else if (j == 9) {
                        if (orient == 0 || orient == 2) {
                            for (int k = 0; k < h; k++) {
                                geo.drawHLine(x + k, bottomY - k, 1, lineColor, 0);
                            }
                        } else {
                            for (int k = 0; k < h; k++) {
                                geo.drawHLine(x + k, y + k, 1, lineColor, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    private static final void decodeTile(Geometry geo, ByteStream stream, int chunkX, int chunkY, int sceneX, int sceneY, int[] underlayRemap, int[] overlayRemap) {
        int encoded = stream.readSmart((byte) 10);
        if ((encoded & 1) == 0) {
            boolean isUnderlay = (encoded & 2) == 0;
            int mapId = (encoded >> 2) & 63;
            if (mapId == 62) {
                return;
            }
            int id;
            if (mapId == 63) {
                id = stream.readSmart((byte) 10);
            } else {
                id = isUnderlay ? underlayRemap[mapId] : overlayRemap[mapId];
            }
            if (isUnderlay) {
                tileOverlayIds[sceneX + sceneY * sizeX] = (byte) id;
                tileShapes[sceneX + sceneY * sizeX] = 0;
                return;
            }
            tileShapes[sceneX + sceneY * sizeX] = (byte) id;
            tileRotations[sceneX + sceneY * sizeX] = 0;
            tileOverlayIds[sceneX + sceneY * sizeX] = stream.readByte(-55);
            return;
        }
        int extra = (encoded >> 1) & 3;
        extra++;
        boolean readA = (encoded & 8) != 0;
        boolean readB = (encoded & 16) != 0;
        for (int i = 0; i < extra; i++) {
            int type = stream.readSmart((byte) 10);
            int rotation = 0;
            int flags = 0;
            if (readA) {
                rotation = stream.readSmart((byte) 10);
                flags = stream.readSmart((byte) 10);
            }
            int count = 0;
            if (readB) {
                count = stream.readSmart((byte) 10);
            }
            if (i == 0) {
                tileOverlayIds[sceneX + sceneY * sizeX] = (byte) type;
                tileShapes[sceneX + sceneY * sizeX] = (byte) rotation;
                tileRotations[sceneX + sceneY * sizeX] = (byte) flags;
                if (count == 1) {
                    tileData[sceneX + sceneY * sizeX] = (short) (stream.readUnsignedShort(false) + 1);
                    tileTextureIds[sceneX + sceneY * sizeX] = stream.readByte(-54);
                } else if (count > 1) {
                    tileData[sceneX + sceneY * sizeX] = -1;
                    short[] shorts = new short[count];
                    byte[] bytes = new byte[count];
                    for (int j = 0; j < count; j++) {
                        shorts[j] = (short) stream.readUnsignedShort(false);
                        bytes[j] = stream.readByte(-24);
                    }
                    stackedLocs.put(new SpriteSpan(shorts, bytes), sceneX << 16 | sceneY, -84);
                }
            } else {
                short[] shorts = null;
                byte[] bytes = null;
                if (count > 0) {
                    shorts = new short[count];
                    bytes = new byte[count];
                    for (int j = 0; j < count; j++) {
                        shorts[j] = (short) stream.readUnsignedShort(false);
                        bytes[j] = stream.readByte(125);
                    }
                }
                if (entityTiles[i - 1][chunkX - (cameraX >> 6)][chunkY - (cameraY >> 6)] == null) {
                    entityTiles[i - 1][chunkX - (cameraX >> 6)][chunkY - (cameraY >> 6)] = new EntityQueue();
                }
                TileRegion region = new TileRegion(sceneX & 63, sceneY & 63, type, rotation, flags, shorts, bytes);
                entityTiles[i - 1][chunkX - (cameraX >> 6)][chunkY - (cameraY >> 6)].add(region, (byte) 50);
            }
        }
    }

    static final NodeList buildRegionList(int selectedRegion, int band) {
        NodeList list = new NodeList();
        ObjectNode node = (ObjectNode) regionCache.first(-110);
        while (node != null) {
            if (node.enabled && node.matches(0, selectedRegion, band)) {
                list.add(node, true);
            }
            node = (ObjectNode) regionCache.next(1);
        }
        return list;
    }

    static final void initTileArrays() {
        tileOverlayIds = new byte[sizeX * sizeY];
        tileShapes = new byte[sizeX * sizeY];
        tileRotations = new byte[sizeX * sizeY];
        tileData = new short[sizeX * sizeY];
        tileTextureIds = new byte[sizeX * sizeY];
        stackedLocs = new IntSparseArray(1024);
        entityTiles = new EntityQueue[3][sizeX >> 6][sizeY >> 6];
        overlayColors = new int[floorDefs.count + 1];
    }

    static final void releaseTiles() {
        tileOverlayIds = null;
        tileColorHigh = null;
        tileColorLow = null;
        tileShapes = null;
        tileRotations = null;
        tileData = null;
        tileTextureIds = null;
        stackedLocs = null;
        entityTiles = null;
        overlayColors = null;
    }

    static final void selectRegion(int index) {
        currentRegion = (ObjectNode) regionCache.get(index, -1);
    }

    static final void initialize(ResourceArchive archive, FloorLoader floorDefs, ExceptionWrapper wrapper, LocDefLoader locDefLoader, SceneHelper sceneHelper, LocModelLoader locModelLoader, Scorer varContext) {
        SceneRenderer.archive = archive;
        SceneRenderer.floorDefs = floorDefs;
        SceneRenderer.wrapper = wrapper;
        SceneRenderer.locDefLoader = locDefLoader;
        SceneRenderer.sceneHelper = sceneHelper;
        SceneRenderer.locModelLoader = locModelLoader;
        SceneRenderer.varContext = varContext;
        regionCache.clear(false);
        int index = SceneRenderer.archive.lookup(-30973, archiveKeys[1]);
        int[] children = SceneRenderer.archive.children(0, index);
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                ObjectNode node = ObjectLoader.load((byte) -18, children[i], SceneRenderer.archive, index);
                regionCache.put(node, node.key, -83);
            }
        }
        SceneInit.init(false, (byte) -97, true);
    }

    static final ObjectNode findRegion(int selectedRegion, int band) {
        ObjectNode node = (ObjectNode) regionCache.first(-112);
        while (node != null) {
            if (node.enabled && node.matches(0, selectedRegion, band)) {
                return node;
            }
            node = (ObjectNode) regionCache.next(1);
        }
        return null;
    }

    static final NodeList projectScene(Geometry geo) {
        int tpw = viewMaxX - viewMinX;
        int tph = viewMaxY - viewMinY;
        int tileRatioX = ((screenRight - screenLeft) << 16) / tpw;
        int tileRatioY = ((screenBottom - screenTop) << 16) / tph;
        return projectSprites(geo, tileRatioX, tileRatioY, 0, 0);
    }

    private static final void drawTerrain(Geometry geo, int tileRatioX, int tileRatioY, int offX, int offY) {
        int wrapLeft;
        int wrapRight;
        int wrapBot;
        int tpwa = viewMaxX - viewMinX;
        int tpha = viewMaxY - viewMinY;
        if (viewMaxX < sizeX) {
            tpwa++;
        }
        if (viewMaxY < sizeY) {
            tpha++;
        }
        for (int tx = 0; tx < tpwa; tx++) {
            int screenX = ((offX + tileRatioX * tx) >> 16) + screenLeft;
            int nextX = ((offX + tileRatioX * (tx + 1)) >> 16) + screenLeft;
            int w = nextX - screenX;
            if (w > 0) {
                if (viewMinX + tx >= 0 && viewMinX + tx < sizeX) {
                    for (int ty = 0; ty < tpha; ty++) {
                        int screenY = screenBottom - ((offY + tileRatioY * (ty + 1)) >> 16);
                        int nextY = screenBottom - ((offY + tileRatioY * ty) >> 16);
                        int h = nextY - screenY;
                        if (h > 0) {
                            int tileIdx = viewMinX + tx + (viewMinY + ty) * sizeX;
                            int color = 0;
                            int shape = 0;
                            int loc = 0;
                            if (viewMinY + ty >= 0 && viewMinY + ty < sizeY) {
                                color = (tileColorHigh[tileIdx] & 0xff) << 16 | tileColorLow[tileIdx] & 0xffff;
                                if (color != 0) {
                                    color |= 0xff000000;
                                }
                                shape = tileShapes[tileIdx] & 0xff;
                                loc = tileData[tileIdx] & 0xffff;
                            }
                            if (color == 0 && shape == 0 && loc == 0) {
                                int emptyColor;
                                if (currentRegion.overrideColor != -1) {
                                    emptyColor = 0xff000000 | currentRegion.overrideColor;
                                } else if (((viewMinX + tx) & 4) != ((viewMaxY + ty) & 4)) {
                                    emptyColor = -11840664;
                                } else {
                                    emptyColor = overlayColors[floorDefs.defaultFloor + 1];
                                }
                                if (emptyColor == 0) {
                                    emptyColor = -16777216;
                                }
                                geo.fillRect(screenX, screenY, w, h, emptyColor, 0);
                            } else if (loc > 0) {
                                if (loc == 65535) {
                                    SpriteSpan span = (SpriteSpan) stackedLocs.get(viewMinX + tx << 16 | viewMinY + ty, -1);
                                    if (span != null) {
                                        drawTileShape(geo, screenX, screenY, w, h, color, shape, tileRotations[tileIdx], span.rowOffsets, span.rowPixels, true);
                                    }
                                } else {
                                    scratchShorts[0] = (short) (loc - 1);
                                    scratchBytes[0] = tileTextureIds[tileIdx];
                                    drawTileShape(geo, screenX, screenY, w, h, color, shape, tileRotations[tileIdx], scratchShorts, scratchBytes, true);
                                }
                            } else {
                                drawTileShape(geo, screenX, screenY, w, h, color, shape, tileRotations[tileIdx], null, null, true);
                            }
                        }
                    }
                } else {
                    for (int ty = 0; ty < tpha; ty++) {
                        int screenY = screenBottom - ((offY + tileRatioY * (ty + 1)) >> 16);
                        int nextY = screenBottom - ((offY + tileRatioY * ty) >> 16);
                        int h = nextY - screenY;
                        int emptyColor;
                        if (currentRegion.overrideColor != -1) {
                            emptyColor = 0xff000000 | currentRegion.overrideColor;
                        } else if (((viewMinX + tx) & 4) != ((viewMaxY + ty) & 4)) {
                            emptyColor = -11840664;
                        } else {
                            emptyColor = overlayColors[floorDefs.defaultFloor + 1];
                        }
                        if (emptyColor == 0) {
                            emptyColor = -16777216;
                        }
                        geo.fillRect(screenX, screenY, w, h, emptyColor, 0);
                    }
                }
            }
        }
        for (int tx = -16; tx < tpwa + 16; tx++) {
            int screenX = ((offX + tileRatioX * tx) >> 16) + screenLeft;
            int nextX = ((offX + tileRatioX * (tx + 1)) >> 16) + screenLeft;
            int w = nextX - screenX;
            if (w > 0 && viewMinX + tx >= 0 && viewMinX + tx < sizeX) {
                for (int ty = -16; ty < tpha + 16; ty++) {
                    int screenY = screenBottom - ((offY + tileRatioY * (ty + 1)) >> 16);
                    int nextY = screenBottom - ((offY + tileRatioY * ty) >> 16);
                    int h = nextY - screenY;
                    if (h > 0 && viewMinY + ty >= 0 && viewMinY + ty < sizeY) {
                        int id = tileData[viewMinX + tx + (viewMinY + ty) * sizeX] & 0xffff;
                        if (id > 0) {
                            if (id == 65535) {
                                SpriteSpan span = (SpriteSpan) stackedLocs.get(viewMinX + tx << 16 | viewMinY + ty, -1);
                                if (span != null) {
                                    drawLocModels(geo, screenX, screenY, w, h, span.rowOffsets, span.rowPixels);
                                }
                            } else {
                                scratchShorts[0] = (short) (id - 1);
                                scratchBytes[0] = tileTextureIds[viewMinX + tx + (viewMinY + ty) * sizeX];
                                drawLocModels(geo, screenX, screenY, w, h, scratchShorts, scratchBytes);
                            }
                        } else {
                            drawLocModels(geo, screenX, screenY, w, h, null, null);
                        }
                    }
                }
            }
        }
        int wrapLeft2 = viewMinX >> 6;
        wrapLeft = viewMinY >> 6;
        if (wrapLeft2 < 0) {
            wrapLeft2 = 0;
        }
        if (wrapLeft < 0) {
            wrapLeft = 0;
        }
        wrapRight = viewMaxX >> 6;
        wrapBot = viewMaxY >> 6;
        if (wrapRight >= entityTiles[0].length) {
            wrapRight = entityTiles[0].length - 1;
        }
        if (wrapBot >= entityTiles[0][0].length) {
            wrapBot = entityTiles[0][0].length - 1;
        }
        for (int floor = 0; floor < 3; floor++) {
            for (int cx = wrapLeft2; cx <= wrapRight; cx++) {
                for (int cy = wrapLeft; cy <= wrapBot; cy++) {
                    EntityQueue tiles = entityTiles[floor][cx][cy];
                    if (tiles == null) {
                        continue;
                    }
                    int bx = (cx + (cameraX >> 6)) * 64;
                    int by = (cy + (cameraY >> 6)) * 64;
                    TileRegion region = (TileRegion) tiles.first((byte) -109);
                    while (region != null) {
                        int xa = bx + region.offsetX - cameraX - viewMinX;
                        int ya = by + region.offsetY - cameraY - viewMinY;
                        int sx1 = ((offX + tileRatioX * xa) >> 16) + screenLeft;
                        int sx2 = ((offX + tileRatioX * (xa + 1)) >> 16) + screenLeft;
                        int sy1 = screenBottom - ((offY + tileRatioY * (ya + 1)) >> 16);
                        int sy2 = screenBottom - ((offY + tileRatioY * ya) >> 16);
                        drawTileShape(geo, sx1, sy1, sx2 - sx1, sy2 - sy1, region.stride, region.flags & 0xff, region.layer, region.tileShorts, region.tileBytes, false);
                        region = (TileRegion) tiles.next(true);
                    }
                }
            }
            for (int cx = wrapLeft2; cx <= wrapRight; cx++) {
                for (int cy = wrapLeft; cy <= wrapBot; cy++) {
                    EntityQueue tiles = entityTiles[floor][cx][cy];
                    if (tiles == null) {
                        continue;
                    }
                    int bx = (cx + (cameraX >> 6)) * 64;
                    int by = (cy + (cameraY >> 6)) * 64;
                    TileRegion region = (TileRegion) tiles.first((byte) -109);
                    while (region != null) {
                        int xa = bx + region.offsetX - cameraX - viewMinX;
                        int ya = by + region.offsetY - cameraY - viewMinY;
                        int tx1 = ((offX + tileRatioX * xa) >> 16) + screenLeft;
                        int tx2 = ((offX + tileRatioX * (xa + 1)) >> 16) + screenLeft;
                        int ty1 = screenBottom - ((offY + tileRatioY * (ya + 1)) >> 16);
                        int ty2 = screenBottom - ((offY + tileRatioY * ya) >> 16);
                        drawLocModels(geo, tx1, ty1, tx2 - tx1, ty2 - ty1, region.tileShorts, region.tileBytes);
                        region = (TileRegion) tiles.next(true);
                    }
                }
            }
        }
    }

    private static final int computeOverlayColor(Decoder decoder, int floorId, int hsl1, int hsl2) {
        FloorDef def = floorDefs.load(2, floorId);
        if (def == null) {
            return 0;
        }
        int texId = def.textureId;
        if (texId >= 0) {
            GlyphData block = decoder.getGlyph((byte) 107, texId);
            if (block.hidden) {
                texId = -1;
            }
        }
        int ret = 0;
        if (def.colorA >= 0) {
            int base = def.colorA;
            int v = (base & 127) + hsl2;
            if (v < 0) {
                v = 0;
            }
            if (v > 127) {
                v = 127;
            }
            int packed = (base + hsl1) & 0xfc00;
            packed += base & 896;
            packed += v;
            int idx = Bits.mask(Hash.mix(96, 6592, packed), 65503) & 65535;
            ret = Palette.palette[idx] | 0xff000000;
        } else if (texId >= 0) {
            GlyphData block = decoder.getGlyph((byte) 116, texId);
            int idx = block.colour;
            ret = Bits.mask(Hash.mix(96, 6592, idx), 65503) & 65535;
            ret = Palette.palette[ret] | 0xff000000;
        } else if (def.colorB == -1) {
            ret = 0;
        } else {
            int base = def.colorB;
            int v = (base & 127) + hsl2;
            if (v < 0) {
                v = 0;
            }
            if (v > 127) {
                v = 127;
            }
            int packed = (base + hsl1) & 0xfc00;
            packed += base & 896;
            packed += v;
            int idx = Bits.mask(Hash.mix(96, 6592, packed), 65503) & 65535;
            ret = Palette.palette[idx] | 0xff000000;
        }
        return ret;
    }

    private static final void projectSprite(Geometry geo, SpriteInstance instance, int tileRatioX, int tileRatioY, int offX, int offY) {
        instance.screenX = screenLeft + ((offX + tileRatioX * (instance.tileX - viewMinX)) >> 16);
        instance.screenY = screenBottom - ((offY + tileRatioY * (instance.tileY - viewMinY)) >> 16);
    }

    // Averages the definition colours over the surrounding 11x11 tiles with running sums.
    private static final void smoothTileColors(byte[] biomeIds, byte[] maskGrid, short[] areaGrid, int hsl1, int hsl2) {
        int[] runSat = new int[sizeY];
        int[] runLight = new int[sizeY];
        int[] runSize = new int[sizeY];
        int[] runTex = new int[sizeY];
        int[] runArea = new int[sizeY];
        for (int tx = -5; tx < sizeX; tx++) {
            for (int ty = 0; ty < sizeY; ty++) {
                int addX = tx + 5;
                if (addX < sizeX) {
                    int id = biomeIds[addX + ty * sizeX] & 0xff;
                    if (id > 0) {
                        Definition def = wrapper.loadModel(id - 1, -7408);
                        runSat[ty] += def.hue;
                        runLight[ty] += def.saturation;
                        runSize[ty] += def.brightness;
                        runTex[ty] += def.weight;
                        runArea[ty]++;
                    }
                }
                int remX = tx - 5;
                if (remX >= 0) {
                    int id = biomeIds[remX + ty * sizeX] & 0xff;
                    if (id > 0) {
                        Definition def = wrapper.loadModel(id - 1, -7408);
                        runSat[ty] -= def.hue;
                        runLight[ty] -= def.saturation;
                        runSize[ty] -= def.brightness;
                        runTex[ty] -= def.weight;
                        runArea[ty]--;
                    }
                }
            }
            if (tx < 0) {
                continue;
            }
            int curH = 0;
            int curS = 0;
            int curL = 0;
            int curW = 0;
            int curA = 0;
            for (int i = -5; i < sizeY; i++) {
                int ni = i + 5;
                if (ni < sizeY) {
                    curH += runSat[ni];
                    curS += runLight[ni];
                    curL += runSize[ni];
                    curW += runTex[ni];
                    curA += runArea[ni];
                }
                int pi = i - 5;
                if (pi >= 0) {
                    curH -= runSat[pi];
                    curS -= runLight[pi];
                    curL -= runSize[pi];
                    curW -= runTex[pi];
                    curA -= runArea[pi];
                }
                if (i >= 0) {
                    int idx = tx + i * sizeX;
                    if ((biomeIds[idx] & 0xff) == 0) {
                        maskGrid[idx] = 0;
                        areaGrid[idx] = 0;
                    } else {
                        int ll = curW == 0 ? 0 : Blend.mix(curS / curA, (curH << 8) / curW, true, curL / curA);
                        int c = ll & 127;
                        c += hsl2;
                        if (c < 0) {
                            c = 0;
                        }
                        if (c > 127) {
                            c = 127;
                        }
                        int packed = (ll + hsl1) & 0xfc00;
                        packed += ll & 896;
                        packed += c;
                        int col = Bits.mask(Hash.mix(96, -1, packed), 65503) & 65535;
                        col = Palette.palette[col];
                        maskGrid[idx] = (byte) (col >> 16 & 255);
                        areaGrid[idx] = (short) (col & 65535);
                    }
                }
            }
        }
    }

    static final void computeFloorColors(Decoder decoder, int hsl1, int hsl2) {
        for (int id = 0; id < floorDefs.count; id++) {
            overlayColors[id + 1] = computeOverlayColor(decoder, id, hsl1, hsl2);
        }
    }

    static final void loadRegion(Geometry geo, int hsl1, int hsl2) {
        ByteStream mapReader = new ByteStream(archive.load(true, archiveKeys[0], currentRegion.fileId));
        int h1Count = mapReader.readSmart((byte) 10);
        int[] h1CountArray = new int[h1Count];
        for (int i = 0; i < h1Count; i++) {
            h1CountArray[i] = mapReader.readSmart((byte) 10);
        }
        int h2Count = mapReader.readSmart((byte) 10);
        int[] h2CountArray = new int[h2Count];
        for (int i = 0; i < h2Count; i++) {
            h2CountArray[i] = mapReader.readSmart((byte) 10);
        }
        while (mapReader.position < mapReader.bytes.length) {
            int type = mapReader.readSmart((byte) 10);
            if (type == 0) {
                int cx = mapReader.readSmart((byte) 10);
                int cy = mapReader.readSmart((byte) 10);
                for (int tx = 0; tx < 64; tx++) {
                    for (int ty = 0; ty < 64; ty++) {
                        decodeTile(geo, mapReader, cx, cy, cx * 64 + tx - cameraX, cy * 64 + ty - cameraY, h1CountArray, h2CountArray);
                    }
                }
            } else {
                int cx = mapReader.readSmart((byte) 10);
                int cy = mapReader.readSmart((byte) 10);
                int tx = mapReader.readSmart((byte) 10);
                int ty = mapReader.readSmart((byte) 10);
                for (int x = 0; x < 8; x++) {
                    for (int y = 0; y < 8; y++) {
                        decodeTile(geo, mapReader, cx, cy, cx * 64 + tx * 8 + x - cameraX, cy * 64 + ty * 8 + y - cameraY, h1CountArray, h2CountArray);
                    }
                }
            }
        }
        mapReader = null;
        tileColorHigh = new byte[sizeX * sizeY];
        tileColorLow = new short[sizeX * sizeY];
        for (int floor = 0; floor < 3; floor++) {
            byte[] biomeIds = new byte[sizeX * sizeY];
            for (int i = 0; i < entityTiles[floor].length; i++) {
                for (int j = 0; j < entityTiles[floor][0].length; j++) {
                    EntityQueue tiles = entityTiles[floor][i][j];
                    if (tiles == null) {
                        continue;
                    }
                    TileRegion region = (TileRegion) tiles.first((byte) -109);
                    while (region != null) {
                        biomeIds[i * 64 + region.offsetX + (j * 64 + region.offsetY) * sizeX] = (byte) region.stride;
                        region = (TileRegion) tiles.next(true);
                    }
                }
            }
            smoothTileColors(biomeIds, tileColorHigh, tileColorLow, hsl1, hsl2);
            for (int i = 0; i < entityTiles[floor].length; i++) {
                for (int j = 0; j < entityTiles[floor][0].length; j++) {
                    EntityQueue tiles = entityTiles[floor][i][j];
                    if (tiles == null) {
                        continue;
                    }
                    TileRegion region = (TileRegion) tiles.first((byte) -109);
                    while (region != null) {
                        int idx = i * 64 + region.offsetX + (j * 64 + region.offsetY) * sizeX;
                        region.stride = (tileColorHigh[idx] & 0xff) << 16 | tileColorLow[idx] & 0xffff;
                        if (region.stride != 0) {
                            region.stride |= 0xff000000;
                        }
                        region = (TileRegion) tiles.next(true);
                    }
                }
            }
        }
        smoothTileColors(tileOverlayIds, tileColorHigh, tileColorLow, hsl1, hsl2);
        tileOverlayIds = null;
        spawnSceneSprites();
    }

    public static void clear() {
        floorDefs = null;
        wrapper = null;
        locDefLoader = null;
        sceneHelper = null;
        locModelLoader = null;
        varContext = null;
        currentRegion = null;
        archive = null;
        regionCache = null;
        landHeights = null;
        scratchShorts = null;
        scratchBytes = null;
        locPlacements = null;
        spriteList = null;
        overlayColors = null;
        tileOverlayIds = null;
        tileColorHigh = null;
        tileColorLow = null;
        tileShapes = null;
        tileRotations = null;
        tileData = null;
        tileTextureIds = null;
        stackedLocs = null;
        entityTiles = null;
    }

    static final ObjectNode getRegion(int selectedRegion) {
        return (ObjectNode) regionCache.get(selectedRegion, -1);
    }

    private static final String[] archiveKeys = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 90;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            char[] target = chars;
            int index = i;
            char c = chars[i];
            int i2;
            switch(i % 5) {
                case 0:
                    i2 = 49;
                    break;
                case 1:
                    i2 = 9;
                    break;
                case 2:
                    i2 = 2;
                    break;
                case 3:
                    i2 = 15;
                    break;
                case 4: default:
                    i2 = 90;
            }
            target[index] = (char)(c ^ i2);
        }
        return new String(chars).intern();
    }

}
