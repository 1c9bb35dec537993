/**
 * Builds a flat, top-down map of one region and draws it onto a Geometry target, scaling a view
 * rectangle of tiles to a screen rectangle with the y axis flipped. initialize loads region
 * descriptors into regionCache, and selectRegion picks one as currentRegion. After initTileArrays
 * and computeFloorColors, loadRegion decodes that region's tiles: floor 0 goes into flat per-tile
 * arrays and floors 1 to 3 into per-chunk TileRegion queues. loadRegion then smooths underlay
 * colours and turns locs into SpriteInstances in spriteList. Once setViewBounds has run, drawScene
 * paints tiles, wall lines and loc models, and projectScene writes sprite screen positions. All
 * state is static and shared, so calls must follow this order.
 */
class SceneRenderer {

    static SceneHelper sceneHelper;
    private static FloorLoader floorDefs;
    static LocDefLoader locDefLoader;
    static LocModelLoader locModelLoader;
    static ResourceArchive archive;
    /**
     * Region descriptors keyed by node.key, refilled by initialize; findRegion and buildRegionList
     * walk it in its own iteration order.
     */
    private static IntSparseArray regionCache;
    private static ExceptionWrapper wrapper;
    /**
     * Context passed to LocDef.resolveVariant when choosing which variant of a loc supplies the
     * sprite id.
     */
    static Scorer varContext;
    /**
     * Set by selectRegion. loadRegion reads its fileId, drawTerrain its overrideColor, and
     * spawnPlacedObjects calls its place method.
     */
    static ObjectNode currentRegion;
    /**
     * Picked once at class load: Math.random()*11 truncates to 0..10, so the value lies in -5..5.
     */
    static int jitterX;
    /**
     * Shape masks handed to Shade.draw together with tileShapeMaskSize when an overlay has a
     * non-zero shape.
     */
    static byte[][][] tileShapeMasks;
    /**
     * One-element arrays reused to pass a single loc to drawTileShape or drawLocModels without
     * allocating; every use overwrites slot 0 first.
     */
    private static short[] scratchShorts;
    /**
     * Same idea as jitterX with 17 steps: 0..16 minus 8 gives -8..8.
     */
    static int jitterY;
    static NodeList spriteList;
    static int tileShapeMaskSize;
    static float zoomX;
    private static byte[] scratchBytes;
    /**
     * Parallel arrays: packed[i] holds three fields unpacked in spawnPlacedObjects, and ids[i] is
     * the sprite id spawned when placement succeeds; count bounds both.
     */
    static PlacementList locPlacements;
    static float zoomY;
    /**
     * View bounds are kept in scene coordinates, meaning world tiles minus cameraX/cameraY (see
     * setViewBounds).
     */
    static int viewMaxY;
    static int screenLeft;
    /**
     * For floor-0 tiles holding two or more locs: a SpriteSpan keyed by sceneX << 16 | sceneY;
     * that tile's tileLocIds entry is the marker 65535.
     */
    private static IntSparseArray stackedLocs;
    static int screenRight;
    static int screenBottom;
    static int viewMaxX;
    static int viewMinX;
    /**
     * Indexed [floor][chunkX][chunkY], where floor 0 here holds decoded floor 1, and chunk indexes
     * count 64-tile chunks from the camera's chunk. Each cell is a lazily created queue of
     * TileRegion.
     */
    private static EntityQueue[][][] floorRegions;
    /**
     * Smoothed floor-0 colour split in two: this array holds bits 16-23, tileColorLow holds bits
     * 0-15; drawTerrain joins them and treats 0 as no colour.
     */
    private static byte[] tileColorHigh;
    /**
     * World-tile origin of the scene: a world coordinate minus cameraX is a scene index, and
     * cameraX >> 6 is the chunk that floorRegions' index 0 refers to.
     */
    static int cameraX;
    static int cameraY;
    /**
     * Floor definition n is stored at slot n + 1 so that slot 0, meaning no overlay, stays 0.
     */
    private static int[] overlayColors;
    private static short[] tileColorLow;
    /**
     * Per-tile loc byte for single-loc tiles: bits 0-5 are the loc type and bits 6-7 the
     * orientation.
     */
    private static byte[] tileLocTypes;
    /**
     * 0 means no overlay; otherwise it is an index into overlayColors, read back with & 0xff so
     * 1..255 are usable.
     */
    private static byte[] tileOverlayIds;
    /**
     * Scene width; every flat tile array is indexed x + y * sizeX.
     */
    static int sizeX;
    /**
     * Low 6 bits select the overlay shape and bits 6-7 its rotation, as unpacked in drawTileShape.
     */
    private static byte[] tileOverlayShapes;
    static int sizeY;
    /**
     * Raw underlay ids, 0 for none, else definition id + 1; only needed for smoothing and dropped
     * at the end of loadRegion.
     */
    private static byte[] tileUnderlayIds;
    /**
     * 0 means no loc, 65535 means several locs stored in stackedLocs, and any other value is a loc
     * id plus one.
     */
    private static short[] tileLocIds;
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

    /**
     * Maps each x,y pair in offsets.points, taken relative to the instance's tile, linearly from
     * the view rectangle to the screen rectangle. It draws the outline first, then every edge of
     * the closed polygon, dashed when lineWidth > 0 and solid otherwise. Nothing is drawn when
     * points is null.
     */
    static final void drawPolyShape(Geometry geo, SpriteInstance instance, Offsets offsets) {
        if (offsets.points != null) {
            int[] screenPoints = new int[offsets.points.length];
            for (int i = 0; i < screenPoints.length / 2; i++) {
                int px = offsets.points[i * 2] + instance.tileX;
                int py = offsets.points[i * 2 + 1] + instance.tileY;
                // Example: screenLeft 0, screenRight 400, view x 0..100, px 25 gives 400*25/100 =
                // 100. viewMaxX must differ from viewMinX or this divides by zero.
                screenPoints[i * 2] = screenLeft + ((screenRight - screenLeft) * (px - viewMinX)) / (viewMaxX - viewMinX);
                // y is flipped: py == viewMinY lands on screenBottom and py == viewMaxY on
                // screenTop.
                screenPoints[i * 2 + 1] = screenBottom - ((screenBottom - screenTop) * (py - viewMinY)) / (viewMaxY - viewMinY);
            }
            Outlines.draw(geo, screenPoints, offsets.outlineColor);
            if (offsets.lineWidth > 0) {
                for (int i = 0; i < screenPoints.length / 2 - 1; i++) {
                    int x1 = screenPoints[i * 2];
                    int y1 = screenPoints[i * 2 + 1];
                    int x2 = screenPoints[(i + 1) * 2];
                    int y2 = screenPoints[(i + 1) * 2 + 1];
                    // Orders each edge left to right, or top to bottom when vertical, before
                    // handing it to drawDashedLine.
                    if (x2 < x1) {
                        int swapX = x1;
                        int swapY = y1;
                        x1 = x2;
                        y1 = y2;
                        x2 = swapX;
                        y2 = swapY;
                    } else if (x2 == x1 && y2 < y1) {
                        int swapY = y1;
                        y1 = y2;
                        y2 = swapY;
                    }
                    // Edge i runs from point i to i+1 and takes its colour from palette at
                    // paletteIndex[i], masked to 0..255 because the index is a signed byte.
                    geo.drawDashedLine(x1, y1, x2, y2, offsets.palette[offsets.paletteIndex[i] & 255], 1, offsets.lineWidth, offsets.dashLength, offsets.gapLength);
                }
                // Closing edge from the last point back to the first, coloured by the last
                // paletteIndex entry.
                int x1 = screenPoints[screenPoints.length - 2];
                int y1 = screenPoints[screenPoints.length - 1];
                int x2 = screenPoints[0];
                int y2 = screenPoints[1];
                if (x2 < x1) {
                    int swapX = x1;
                    int swapY = y1;
                    x1 = x2;
                    y1 = y2;
                    x2 = swapX;
                    y2 = swapY;
                } else if (x2 == x1 && y2 < y1) {
                    int swapY = y1;
                    y1 = y2;
                    y2 = swapY;
                }
                geo.drawDashedLine(x1, y1, x2, y2, offsets.palette[offsets.paletteIndex[offsets.paletteIndex.length - 1] & 255], 1, offsets.lineWidth, offsets.dashLength, offsets.gapLength);
                // Return here so the solid-line path below does not draw the same edges again.
                return;
            }
            // Solid path: the same edges and colour choice as above, with no reordering of
            // endpoints.
            for (int i = 0; i < screenPoints.length / 2 - 1; i++) {
                geo.drawLine(offsets.palette[offsets.paletteIndex[i] & 255], screenPoints[(i + 1) * 2], (byte) -19, screenPoints[i * 2 + 1], screenPoints[(i + 1) * 2 + 1], screenPoints[i * 2]);
            }
            geo.drawLine(offsets.palette[offsets.paletteIndex[offsets.paletteIndex.length - 1] & 255], screenPoints[0], (byte) -113, screenPoints[screenPoints.length - 1], screenPoints[1], screenPoints[screenPoints.length - 2]);
        }
    }

    /**
     * For each loc with a model, this loads the sprite for its rotation and mirroring and sizes it
     * from the tile's pixel size. It then draws the sprite with its bottom edge on the tile's
     * bottom edge, growing up and to the right. Locs whose definition has modelIndex -1 are left
     * to drawTileShape's wall lines. A null locIds draws nothing.
     */
    private static final void drawLocModels(Geometry geo, int x, int y, int w, int h, short[] locIds, byte[] locTypes) {
        if (locIds == null) {
            return;
        }
        for (int i = 0; i < locIds.length; i++) {
            LocDef def = locDefLoader.load(locIds[i] & 0xffff, (byte) 125);
            int modelIndex = def.modelIndex;
            if (modelIndex == -1) {
                continue;
            }
            LocType type = locModelLoader.load(modelIndex, (byte) -48);
            // Rotation comes from bits 6-7 of the type byte only when the definition is rotatable;
            // mirroring applies only when mirrorSet is true.
            SpriteCanvas model = type.getSprite(geo, def.rotatable ? ((locTypes[i] >> 6) & 3) : 0, -2046493901, def.mirrorSet ? def.mirrored : false);
            if (model == null) {
                continue;
            }
            // Natural size is a quarter of sprite size times tile size: a 16-pixel-wide sprite on
            // an 8-pixel tile gives 8*16 >> 2 = 32 pixels.
            int scaledW = (w * model.getWidth()) >> 2;
            int scaledH = (h * model.getHeight()) >> 2;
            if (type.stretch) {
                int tx = def.scaleX;
                int ty = def.scaleY;
                // Odd orientations (1 and 3) are quarter turns, so the x and y scales trade places
                // before sizing.
                if (((locTypes[i] >> 6) & 1) == 1) {
                    int swap = tx;
                    tx = ty;
                    ty = swap;
                }
                // Stretched models ignore the sprite's own size and cover exactly scaleX by scaleY
                // tiles.
                scaledW = tx * w;
                scaledH = ty * h;
            }
            // A zero size, e.g. from a zero scale or a tiny tile, skips the model.
            if (scaledW == 0 || scaledH == 0) {
                continue;
            }
            if (type.overlayColor != 0) {
                // y - scaledH + h puts the bottom edge of the model at the bottom of the tile, so
                // tall models reach into tiles above.
                model.drawRectEx(x, y - scaledH + h, scaledW, scaledH, 0, type.overlayColor | 0xff000000, 1);
            } else {
                model.fillRectFast(x, y - scaledH + h, scaledW, scaledH);
            }
        }
    }

    /**
     * Writes screen coordinates into every SpriteInstance in spriteList via projectSprite and
     * returns that same shared list.
     */
    private static final NodeList projectSprites(Geometry geo, int tileRatioX, int tileRatioY, int cx, int cy) {
        SpriteInstance instance = (SpriteInstance) spriteList.first(-35);
        while (instance != null) {
            projectSprite(geo, instance, tileRatioX, tileRatioY, cx, cy);
            instance = (SpriteInstance) spriteList.next(-83);
        }
        return spriteList;
    }

    /**
     * Creates one SpriteInstance in spriteList for every loc in the scene. The locs come from
     * three places: single-loc floor-0 tiles, stacked floor-0 tiles in stackedLocs, and the
     * upper-floor TileRegions. Each loc's sprite id is its definition id, or the resolved
     * variant's id when resolveVariant returns non-null. An id of -1 spawns nothing.
     */
    private static final void spawnSceneSprites() {
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                int id = tileLocIds[x + y * sizeX] & 0xffff;
                if (id == 0) {
                    continue;
                }
                // 65535 is the stacked marker written by decodeTile; the loc list is looked up
                // with the same x << 16 | y key.
                if (id == 65535) {
                    SpriteSpan span = (SpriteSpan) stackedLocs.get(x << 16 | y, -1);
                    if (span != null) {
                        for (int i = 0; i < span.locIds.length; i++) {
                            LocDef def = locDefLoader.load(span.locIds[i] & 0xffff, (byte) 8);
                            int spriteId = def.id;
                            if (def.variants != null) {
                                // A null result from resolveVariant keeps the base definition's
                                // id.
                                LocDef resolved = def.resolveVariant(40, varContext);
                                if (resolved != null) {
                                    spriteId = resolved.id;
                                }
                            }
                            if (spriteId != -1) {
                                SpriteInstance instance = new SpriteInstance(spriteId);
                                instance.tileX = x;
                                instance.tileY = y;
                                spriteList.add(instance, true);
                            }
                        }
                    }
                } else {
                    // Single locs are stored plus one so 0 can mean empty; undo that before
                    // loading.
                    LocDef def = locDefLoader.load(id - 1, (byte) 124);
                    int spriteId = def.id;
                    if (def.variants != null) {
                        LocDef resolved = def.resolveVariant(40, varContext);
                        if (resolved != null) {
                            spriteId = resolved.id;
                        }
                    }
                    if (spriteId != -1) {
                        SpriteInstance instance = new SpriteInstance(spriteId);
                        instance.tileX = x;
                        instance.tileY = y;
                        spriteList.add(instance, true);
                    }
                }
            }
        }
        // Three floor slots, holding decoded floors 1 to 3.
        for (int floor = 0; floor < 3; floor++) {
            for (int cx = 0; cx < floorRegions[0].length; cx++) {
                for (int cy = 0; cy < floorRegions[0][0].length; cy++) {
                    EntityQueue regions = floorRegions[floor][cx][cy];
                    if (regions == null) {
                        continue;
                    }
                    TileRegion region = (TileRegion) regions.first((byte) -109);
                    while (region != null) {
                        if (region.locIds != null) {
                            for (int i = 0; i < region.locIds.length; i++) {
                                LocDef def = locDefLoader.load(region.locIds[i] & 0xffff, (byte) 127);
                                int spriteId = def.id;
                                if (def.variants != null) {
                                    LocDef resolved = def.resolveVariant(40, varContext);
                                    if (resolved != null) {
                                        spriteId = resolved.id;
                                    }
                                }
                                if (spriteId != -1) {
                                    SpriteInstance instance = new SpriteInstance(spriteId);
                                    // Turns a chunk-relative offset back into scene coordinates.
                                    // With cameraX 130, cameraX >> 6 is 2; chunk cx 1 with offsetX
                                    // 5 gives (3*64 + 5) - 130 = 67.
                                    instance.tileX = ((cx + (cameraX >> 6)) * 64 + region.offsetX) - cameraX;
                                    instance.tileY = ((cy + (cameraY >> 6)) * 64 + region.offsetY) - cameraY;
                                    spriteList.add(instance, true);
                                }
                            }
                        }
                        region = (TileRegion) regions.next(true);
                    }
                }
            }
        }
    }

    /**
     * Asks currentRegion to place each entry of locPlacements; on success it spawns a sprite at
     * the returned world tile, converted to scene coordinates. Unpacked fields: bits 14-27 and
     * bits 0-13 are two 14-bit values and bits 28-29 a 2-bit value. For example (1 << 28) | (100
     * << 14) | 200 yields 100, 200 and 1.
     */
    static final void spawnPlacedObjects() {
        // Output buffer reused for every placement; only slots 1 and 2 are read back, and only
        // after place returns true.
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

    /**
     * Stores the view rectangle in scene coordinates by subtracting the camera origin, so
     * cameraX/cameraY must be set before this is called. Note the argument order: minX, maxY,
     * maxX, minY.
     */
    static final void setViewBounds(int minX, int maxY, int maxX, int minY, int left, int top, int right, int bottom) {
        viewMinX = minX - cameraX;
        viewMaxY = maxY - cameraY;
        viewMaxX = maxX - cameraX;
        viewMinY = minY - cameraY;
        screenLeft = left;
        screenTop = top;
        screenRight = right;
        screenBottom = bottom;
    }

    static final void drawScene(Geometry geo) {
        // Scale is screen pixels per view tile in 16.16 fixed point. A 512-pixel width over 64
        // tiles gives (512 << 16) / 64 = 8 << 16, i.e. 8 pixels per tile. A zero-sized view
        // divides by zero.
        int width = viewMaxX - viewMinX;
        int height = viewMaxY - viewMinY;
        drawTerrain(geo, ((screenRight - screenLeft) << 16) / width, ((screenBottom - screenTop) << 16) / height, 0, 0);
    }

    /**
     * Draws one tile: first its fill (plain colour, shaped overlay or overlay colour), then wall
     * lines for modelless locs of types 0, 2, 3 and 9. With terrainPass false, used for upper
     * floors, a tile with colour 0 and no overlay draws no fill, so whatever was drawn beneath
     * stays visible.
     */
    private static final void drawTileShape(Geometry geo, int x, int y, int w, int h, int color, int overlayId, int overlayShape, short[] locIds, byte[] locTypes, boolean terrainPass) {
        if (terrainPass || color != 0 || overlayId > 0) {
            if (overlayId == 0) {
                geo.fillRect(x, y, w, h, color, 0);
            } else {
                // Overlay shape 0, or a tile only one pixel wide or high, falls back to a plain
                // fill with the overlay's colour.
                int shape = overlayShape & 63;
                if (shape != 0 && w > 1 && h > 1) {
                    // Terrain passes draw with blend mode 0 and upper floors with 1.
                    int blendMode = terrainPass ? 0 : 1;
                    Shade.draw(tileShapeMasks, h, shape, overlayColors[overlayId], geo, y, -15740, w, color, x, tileShapeMaskSize, (overlayShape >> 6) & 3, blendMode);
                } else {
                    int colorId = overlayColors[overlayId];
                    // Outside the terrain pass, an overlay whose colour is 0 is skipped rather
                    // than filled.
                    if (terrainPass || colorId != 0) {
                        geo.fillRect(x, y, w, h, colorId, 0);
                    }
                }
            }
        }
        if (locIds != null) {
            // Last pixel column and row of the tile; a 1-pixel tile collapses them onto x and y.
            int rightX = w == 1 ? x : x + w - 1;
            int bottomY = h == 1 ? y : y + h - 1;
            for (int i = 0; i < locIds.length; i++) {
                int type = locTypes[i] & 63;
                if (type == 0 || type == 2 || type == 3 || type == 9) {
                    LocDef def = locDefLoader.load(locIds[i] & 0xffff, (byte) 126);
                    // Locs with a model are drawn by drawLocModels instead, so they get no line
                    // here.
                    if (def.modelIndex != -1) {
                        continue;
                    }
                    // Default line colour, swapped for the other value when the definition's kind
                    // is 1.
                    int lineColor = -3355444;
                    if (def.kind == 1) {
                        lineColor = -3407872;
                    }
                    int orientation = (locTypes[i] >> 6) & 3;
                    // Type 0 is one edge: orientation 0 left, 1 top, 2 right, 3 bottom.
                    if (type == 0) {
                        if (orientation == 0) {
                            geo.drawVLine(x, y, h, lineColor, 0);
                        } else if (orientation == 1) {
                            geo.drawHLine(x, y, w, lineColor, 0);
                        } else if (orientation == 2) {
                            geo.drawVLine(rightX, y, h, lineColor, 0);
                        } else {
                            geo.drawHLine(x, bottomY, w, lineColor, 0);
                        }
                    } else if (type == 2) {
                        if (orientation == 0) {
                            geo.drawVLine(x, y, h, -1, 0);
                            geo.drawHLine(x, y, w, lineColor, 0);
                        } else if (orientation == 1) {
                            geo.drawVLine(rightX, y, h, -1, 0);
                            geo.drawHLine(x, y, w, lineColor, 0);
                        } else if (orientation == 2) {
                            geo.drawVLine(rightX, y, h, -1, 0);
                            geo.drawHLine(x, bottomY, w, lineColor, 0);
                        } else {
                            geo.drawVLine(x, y, h, -1, 0);
                            geo.drawHLine(x, bottomY, w, lineColor, 0);
                        }
                    } else if (type == 3) {
                        if (orientation == 0) {
                            geo.drawHLine(x, y, 1, lineColor, 0);
                        } else if (orientation == 1) {
                            geo.drawHLine(rightX, y, 1, lineColor, 0);
                        } else if (orientation == 2) {
                            geo.drawHLine(rightX, bottomY, 1, lineColor, 0);
                        } else {
                            geo.drawHLine(x, bottomY, 1, lineColor, 0);
                        }
                    } else if (type == 9) {
                        if (orientation == 0 || orientation == 2) {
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

    /**
     * Reads one tile record. When bit 0 is clear the record is compact. Bit 1 chooses underlay (0)
     * or overlay (1), and bits 2-7 hold a map id: 62 leaves the tile as it was, 63 means an
     * explicit id follows, and any other value indexes the remap tables. When bit 0 is set the
     * record is full. Bits 1-2 hold the floor count minus one, bit 3 flags overlay data and bit 4
     * flags locs. Example: 21 has bit 0 set, floorCount (10 & 3) + 1 = 3, no overlay, with locs.
     */
    private static final void decodeTile(Geometry geo, ByteStream stream, int chunkX, int chunkY, int sceneX, int sceneY, int[] underlayRemap, int[] overlayRemap) {
        int encoded = stream.readSmart((byte) 10);
        if ((encoded & 1) == 0) {
            boolean isUnderlay = (encoded & 2) == 0;
            int mapId = (encoded >> 2) & 63;
            // Id 62 consumes nothing further, so the tile keeps whatever earlier records wrote.
            if (mapId == 62) {
                return;
            }
            int id;
            if (mapId == 63) {
                id = stream.readSmart((byte) 10);
            } else {
                // Example: encoded 10 has bit 0 clear and bit 1 set, so it is an overlay with
                // mapId (10 >> 2) & 63 = 2, giving overlayRemap[2].
                id = isUnderlay ? underlayRemap[mapId] : overlayRemap[mapId];
            }
            if (isUnderlay) {
                // Ids are narrowed to a byte and read back with & 0xff elsewhere, so only 0..255
                // survive.
                tileUnderlayIds[sceneX + sceneY * sizeX] = (byte) id;
                tileOverlayIds[sceneX + sceneY * sizeX] = 0;
                return;
            }
            // The overlay form resets the shape and then reads a raw underlay byte that follows in
            // the stream.
            tileOverlayIds[sceneX + sceneY * sizeX] = (byte) id;
            tileOverlayShapes[sceneX + sceneY * sizeX] = 0;
            tileUnderlayIds[sceneX + sceneY * sizeX] = stream.readByte(-55);
            return;
        }
        int floorCount = (encoded >> 1) & 3;
        floorCount++;
        boolean hasOverlay = (encoded & 8) != 0;
        boolean hasLocs = (encoded & 16) != 0;
        for (int i = 0; i < floorCount; i++) {
            int underlayId = stream.readSmart((byte) 10);
            int overlayId = 0;
            int overlayShape = 0;
            if (hasOverlay) {
                overlayId = stream.readSmart((byte) 10);
                overlayShape = stream.readSmart((byte) 10);
            }
            int locCount = 0;
            if (hasLocs) {
                locCount = stream.readSmart((byte) 10);
            }
            // Floor 0 goes into the flat arrays; every higher floor becomes a TileRegion in
            // floorRegions.
            if (i == 0) {
                tileUnderlayIds[sceneX + sceneY * sizeX] = (byte) underlayId;
                tileOverlayIds[sceneX + sceneY * sizeX] = (byte) overlayId;
                tileOverlayShapes[sceneX + sceneY * sizeX] = (byte) overlayShape;
                if (locCount == 1) {
                    // A single loc is stored plus one so 0 can keep meaning no loc; its type byte
                    // goes alongside.
                    tileLocIds[sceneX + sceneY * sizeX] = (short) (stream.readUnsignedShort(false) + 1);
                    tileLocTypes[sceneX + sceneY * sizeX] = stream.readByte(-54);
                } else if (locCount > 1) {
                    // -1 as a short reads back as 65535, the stacked marker. Stacked ids are
                    // stored without the plus one, and the list is kept in stackedLocs.
                    tileLocIds[sceneX + sceneY * sizeX] = -1;
                    short[] locIds = new short[locCount];
                    byte[] locTypes = new byte[locCount];
                    for (int j = 0; j < locCount; j++) {
                        locIds[j] = (short) stream.readUnsignedShort(false);
                        locTypes[j] = stream.readByte(-24);
                    }
                    stackedLocs.put(new SpriteSpan(locIds, locTypes), sceneX << 16 | sceneY, -84);
                }
            } else {
                short[] locIds = null;
                byte[] locTypes = null;
                if (locCount > 0) {
                    locIds = new short[locCount];
                    locTypes = new byte[locCount];
                    for (int j = 0; j < locCount; j++) {
                        locIds[j] = (short) stream.readUnsignedShort(false);
                        locTypes[j] = stream.readByte(125);
                    }
                }
                // Chunk index relative to the camera's chunk: chunkX 5 with cameraX 192 (chunk 3)
                // gives index 2. Decoded floor i lands in slot i - 1.
                if (floorRegions[i - 1][chunkX - (cameraX >> 6)][chunkY - (cameraY >> 6)] == null) {
                    floorRegions[i - 1][chunkX - (cameraX >> 6)][chunkY - (cameraY >> 6)] = new EntityQueue();
                }
                // Offsets keep only the low six bits of the scene coordinate.
                TileRegion region = new TileRegion(sceneX & 63, sceneY & 63, underlayId, overlayId, overlayShape, locIds, locTypes);
                floorRegions[i - 1][chunkX - (cameraX >> 6)][chunkY - (cameraY >> 6)].add(region, (byte) 50);
            }
        }
    }

    /**
     * Collects, in regionCache order, every enabled node whose matches call accepts the given
     * region and band; the result may be empty.
     */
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

    /**
     * Allocates the per-tile arrays for a sizeX by sizeY scene; sizeX, sizeY and floorDefs must be
     * set first. The colour arrays are allocated later, in loadRegion.
     */
    static final void initTileArrays() {
        tileUnderlayIds = new byte[sizeX * sizeY];
        tileOverlayIds = new byte[sizeX * sizeY];
        tileOverlayShapes = new byte[sizeX * sizeY];
        tileLocIds = new short[sizeX * sizeY];
        tileLocTypes = new byte[sizeX * sizeY];
        stackedLocs = new IntSparseArray(1024);
        // Chunk counts truncate: a sizeX of 200 gives 200 >> 6 = 3 chunk columns.
        floorRegions = new EntityQueue[3][sizeX >> 6][sizeY >> 6];
        // One extra slot because floor ids are stored at id + 1.
        overlayColors = new int[floorDefs.count + 1];
    }

    /**
     * Drops only per-region data; loaders and regionCache stay, and initTileArrays must run again
     * before another loadRegion.
     */
    static final void releaseTiles() {
        tileUnderlayIds = null;
        tileColorHigh = null;
        tileColorLow = null;
        tileOverlayIds = null;
        tileOverlayShapes = null;
        tileLocIds = null;
        tileLocTypes = null;
        stackedLocs = null;
        floorRegions = null;
        overlayColors = null;
    }

    static final void selectRegion(int index) {
        // currentRegion must be set before loadRegion, drawTerrain or spawnPlacedObjects, which
        // all read it.
        currentRegion = (ObjectNode) regionCache.get(index, -1);
    }

    /**
     * Stores the collaborators, then rebuilds regionCache from every child of the archive group
     * looked up with archiveKeys[1], each loaded by ObjectLoader and keyed by its own key. It
     * finishes by calling SceneInit.init.
     */
    static final void initialize(ResourceArchive archive, FloorLoader floorDefs, ExceptionWrapper wrapper, LocDefLoader locDefLoader, SceneHelper sceneHelper, LocModelLoader locModelLoader, Scorer varContext) {
        SceneRenderer.archive = archive;
        SceneRenderer.floorDefs = floorDefs;
        SceneRenderer.wrapper = wrapper;
        SceneRenderer.locDefLoader = locDefLoader;
        SceneRenderer.sceneHelper = sceneHelper;
        SceneRenderer.locModelLoader = locModelLoader;
        SceneRenderer.varContext = varContext;
        // Emptied first, so a repeated initialize holds only the nodes loaded now.
        regionCache.clear(false);
        int index = SceneRenderer.archive.lookup(-30973, archiveKeys[1]);
        int[] children = SceneRenderer.archive.children(0, index);
        // With no children the cache stays empty, and findRegion then returns null.
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                ObjectNode node = ObjectLoader.load((byte) -18, children[i], SceneRenderer.archive, index);
                regionCache.put(node, node.key, -83);
            }
        }
        SceneInit.init(false, (byte) -97, true);
    }

    /**
     * Same filter as buildRegionList but returns the first match in cache order, or null when none
     * matches.
     */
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

    /**
     * Uses the same 16.16 scale as drawScene, so sprite positions line up with the drawn tiles.
     */
    static final NodeList projectScene(Geometry geo) {
        int width = viewMaxX - viewMinX;
        int height = viewMaxY - viewMinY;
        int tileRatioX = ((screenRight - screenLeft) << 16) / width;
        int tileRatioY = ((screenBottom - screenTop) << 16) / height;
        return projectSprites(geo, tileRatioX, tileRatioY, 0, 0);
    }

    /**
     * Draws in three passes. First the floor-0 fills across the view, with one extra column or row
     * when the view stops short of the scene edge. Then floor-0 loc models over a view widened by
     * 16 tiles on each side. Last, for each upper floor in turn, its region tiles and then its
     * models. Because of this order, each floor's models sit over its own tiles but under the next
     * floor's.
     */
    private static final void drawTerrain(Geometry geo, int tileRatioX, int tileRatioY, int offX, int offY) {
        int minChunkY;
        int maxChunkX;
        int maxChunkY;
        int tilesWide = viewMaxX - viewMinX;
        int tilesHigh = viewMaxY - viewMinY;
        if (viewMaxX < sizeX) {
            tilesWide++;
        }
        if (viewMaxY < sizeY) {
            tilesHigh++;
        }
        for (int tx = 0; tx < tilesWide; tx++) {
            // Each tile's width is the gap between two rounded edges, so tiles meet without gaps.
            // At 1.5 pixels per tile (98304), edges fall at 0, 1 and 3, giving widths 1 and 2.
            // Tiles that round to width 0 are skipped.
            int screenX = ((offX + tileRatioX * tx) >> 16) + screenLeft;
            int nextX = ((offX + tileRatioX * (tx + 1)) >> 16) + screenLeft;
            int w = nextX - screenX;
            if (w > 0) {
                // Columns outside the scene are painted with the empty colour in the else branch
                // below.
                if (viewMinX + tx >= 0 && viewMinX + tx < sizeX) {
                    for (int ty = 0; ty < tilesHigh; ty++) {
                        // Rows count upward from screenBottom: row ty spans from bottom -
                        // (ty+1)*scale up to bottom - ty*scale.
                        int screenY = screenBottom - ((offY + tileRatioY * (ty + 1)) >> 16);
                        int nextY = screenBottom - ((offY + tileRatioY * ty) >> 16);
                        int h = nextY - screenY;
                        if (h > 0) {
                            int tileIdx = viewMinX + tx + (viewMinY + ty) * sizeX;
                            int color = 0;
                            int overlayId = 0;
                            int loc = 0;
                            if (viewMinY + ty >= 0 && viewMinY + ty < sizeY) {
                                color = (tileColorHigh[tileIdx] & 0xff) << 16 | tileColorLow[tileIdx] & 0xffff;
                                if (color != 0) {
                                    // Alpha is added only to non-zero colours, so 0 still means no
                                    // colour in the test below.
                                    color |= 0xff000000;
                                }
                                overlayId = tileOverlayIds[tileIdx] & 0xff;
                                loc = tileLocIds[tileIdx] & 0xffff;
                            }
                            // An empty tile takes the region's overrideColor when it is not -1.
                            // Otherwise bit 2 of the two coordinates gives a checker of 4-tile
                            // squares: 5 & 4 is 4 and 3 & 4 is 0, so they differ and the fixed
                            // colour is used. Where they match, the default floor's overlay colour
                            // is used, and a 0 result is replaced.
                            if (color == 0 && overlayId == 0 && loc == 0) {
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
                                // A stacked tile with no stored span draws nothing at all.
                                if (loc == 65535) {
                                    SpriteSpan span = (SpriteSpan) stackedLocs.get(viewMinX + tx << 16 | viewMinY + ty, -1);
                                    if (span != null) {
                                        drawTileShape(geo, screenX, screenY, w, h, color, overlayId, tileOverlayShapes[tileIdx], span.locIds, span.locTypes, true);
                                    }
                                } else {
                                    // Single locs are stored plus one; the scratch arrays carry
                                    // the real id and type.
                                    scratchShorts[0] = (short) (loc - 1);
                                    scratchBytes[0] = tileLocTypes[tileIdx];
                                    drawTileShape(geo, screenX, screenY, w, h, color, overlayId, tileOverlayShapes[tileIdx], scratchShorts, scratchBytes, true);
                                }
                            } else {
                                drawTileShape(geo, screenX, screenY, w, h, color, overlayId, tileOverlayShapes[tileIdx], null, null, true);
                            }
                        }
                    }
                } else {
                    for (int ty = 0; ty < tilesHigh; ty++) {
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
        // The 16-tile margin lets models anchored outside the view still reach into it, since they
        // grow upward and right from their tile.
        for (int tx = -16; tx < tilesWide + 16; tx++) {
            int screenX = ((offX + tileRatioX * tx) >> 16) + screenLeft;
            int nextX = ((offX + tileRatioX * (tx + 1)) >> 16) + screenLeft;
            int w = nextX - screenX;
            if (w > 0 && viewMinX + tx >= 0 && viewMinX + tx < sizeX) {
                for (int ty = -16; ty < tilesHigh + 16; ty++) {
                    int screenY = screenBottom - ((offY + tileRatioY * (ty + 1)) >> 16);
                    int nextY = screenBottom - ((offY + tileRatioY * ty) >> 16);
                    int h = nextY - screenY;
                    if (h > 0 && viewMinY + ty >= 0 && viewMinY + ty < sizeY) {
                        int id = tileLocIds[viewMinX + tx + (viewMinY + ty) * sizeX] & 0xffff;
                        if (id > 0) {
                            if (id == 65535) {
                                SpriteSpan span = (SpriteSpan) stackedLocs.get(viewMinX + tx << 16 | viewMinY + ty, -1);
                                if (span != null) {
                                    drawLocModels(geo, screenX, screenY, w, h, span.locIds, span.locTypes);
                                }
                            } else {
                                scratchShorts[0] = (short) (id - 1);
                                scratchBytes[0] = tileLocTypes[viewMinX + tx + (viewMinY + ty) * sizeX];
                                drawLocModels(geo, screenX, screenY, w, h, scratchShorts, scratchBytes);
                            }
                        } else {
                            // Passing null makes drawLocModels return immediately.
                            drawLocModels(geo, screenX, screenY, w, h, null, null);
                        }
                    }
                }
            }
        }
        // Restricts the upper-floor pass to chunks overlapping the view, clamped to the chunk
        // grid.
        int minChunkX = viewMinX >> 6;
        minChunkY = viewMinY >> 6;
        if (minChunkX < 0) {
            minChunkX = 0;
        }
        if (minChunkY < 0) {
            minChunkY = 0;
        }
        maxChunkX = viewMaxX >> 6;
        maxChunkY = viewMaxY >> 6;
        if (maxChunkX >= floorRegions[0].length) {
            maxChunkX = floorRegions[0].length - 1;
        }
        if (maxChunkY >= floorRegions[0][0].length) {
            maxChunkY = floorRegions[0][0].length - 1;
        }
        for (int floor = 0; floor < 3; floor++) {
            for (int cx = minChunkX; cx <= maxChunkX; cx++) {
                for (int cy = minChunkY; cy <= maxChunkY; cy++) {
                    EntityQueue regions = floorRegions[floor][cx][cy];
                    if (regions == null) {
                        continue;
                    }
                    // World-tile origin of the chunk; the region's offset is added and the camera
                    // and view origins are subtracted to get a view-relative tile.
                    int bx = (cx + (cameraX >> 6)) * 64;
                    int by = (cy + (cameraY >> 6)) * 64;
                    TileRegion region = (TileRegion) regions.first((byte) -109);
                    while (region != null) {
                        int xa = bx + region.offsetX - cameraX - viewMinX;
                        int ya = by + region.offsetY - cameraY - viewMinY;
                        int sx1 = ((offX + tileRatioX * xa) >> 16) + screenLeft;
                        int sx2 = ((offX + tileRatioX * (xa + 1)) >> 16) + screenLeft;
                        int sy1 = screenBottom - ((offY + tileRatioY * (ya + 1)) >> 16);
                        int sy2 = screenBottom - ((offY + tileRatioY * ya) >> 16);
                        // After loadRegion, region.underlay holds a smoothed ARGB colour, not an
                        // id, so it is passed as the fill colour.
                        drawTileShape(geo, sx1, sy1, sx2 - sx1, sy2 - sy1, region.underlay, region.overlayId & 0xff, region.overlayShape, region.locIds, region.locTypes, false);
                        region = (TileRegion) regions.next(true);
                    }
                }
            }
            // Runs only after every tile of this floor is drawn, so models are not covered by
            // neighbouring tiles of the same floor.
            for (int cx = minChunkX; cx <= maxChunkX; cx++) {
                for (int cy = minChunkY; cy <= maxChunkY; cy++) {
                    EntityQueue regions = floorRegions[floor][cx][cy];
                    if (regions == null) {
                        continue;
                    }
                    int bx = (cx + (cameraX >> 6)) * 64;
                    int by = (cy + (cameraY >> 6)) * 64;
                    TileRegion region = (TileRegion) regions.first((byte) -109);
                    while (region != null) {
                        int xa = bx + region.offsetX - cameraX - viewMinX;
                        int ya = by + region.offsetY - cameraY - viewMinY;
                        int tx1 = ((offX + tileRatioX * xa) >> 16) + screenLeft;
                        int tx2 = ((offX + tileRatioX * (xa + 1)) >> 16) + screenLeft;
                        int ty1 = screenBottom - ((offY + tileRatioY * (ya + 1)) >> 16);
                        int ty2 = screenBottom - ((offY + tileRatioY * ya) >> 16);
                        drawLocModels(geo, tx1, ty1, tx2 - tx1, ty2 - ty1, region.locIds, region.locTypes);
                        region = (TileRegion) regions.next(true);
                    }
                }
            }
        }
    }

    /**
     * Picks a floor definition's colour in this order: colorA, then the texture's colour when the
     * texture is not hidden, then colorB, with 0 when colorB is -1 or the definition is null. A
     * definition colour keeps bits 10-15 of the value plus hueShift, bits 7-9 unchanged, and bits
     * 0-6 as lightness plus lightnessShift clamped to 0..127. For example, lightness 120 with
     * shift +20 is clamped to 127. Non-zero results are forced opaque.
     */
    private static final int computeOverlayColor(Decoder decoder, int floorId, int hueShift, int lightnessShift) {
        FloorDef def = floorDefs.load(2, floorId);
        if (def == null) {
            return 0;
        }
        int textureId = def.textureId;
        // A hidden texture counts as no texture, but that only matters when colorA is negative.
        if (textureId >= 0) {
            GlyphData texture = decoder.getGlyph((byte) 107, textureId);
            if (texture.hidden) {
                textureId = -1;
            }
        }
        int color = 0;
        if (def.colorA >= 0) {
            int base = def.colorA;
            int lightness = (base & 127) + lightnessShift;
            if (lightness < 0) {
                lightness = 0;
            }
            if (lightness > 127) {
                lightness = 127;
            }
            int packed = (base + hueShift) & 0xfc00;
            packed += base & 896;
            packed += lightness;
            // The packed 16-bit value goes through Hash.mix and Bits.mask and is then masked to
            // 0..65535 to index Palette.palette.
            int idx = Bits.mask(Hash.mix(96, 6592, packed), 65503) & 65535;
            color = Palette.palette[idx] | 0xff000000;
        } else if (textureId >= 0) {
            GlyphData texture = decoder.getGlyph((byte) 116, textureId);
            color = Bits.mask(Hash.mix(96, 6592, texture.colour), 65503) & 65535;
            color = Palette.palette[color] | 0xff000000;
        } else if (def.colorB == -1) {
            color = 0;
        } else {
            int base = def.colorB;
            int lightness = (base & 127) + lightnessShift;
            if (lightness < 0) {
                lightness = 0;
            }
            if (lightness > 127) {
                lightness = 127;
            }
            int packed = (base + hueShift) & 0xfc00;
            packed += base & 896;
            packed += lightness;
            int idx = Bits.mask(Hash.mix(96, 6592, packed), 65503) & 65535;
            color = Palette.palette[idx] | 0xff000000;
        }
        return color;
    }

    /**
     * Writes screen coordinates using the same 16.16 scale and flipped y as the tiles; callers in
     * this class pass 0 for both offsets.
     */
    private static final void projectSprite(Geometry geo, SpriteInstance instance, int tileRatioX, int tileRatioY, int offX, int offY) {
        instance.screenX = screenLeft + ((offX + tileRatioX * (instance.tileX - viewMinX)) >> 16);
        instance.screenY = screenBottom - ((offY + tileRatioY * (instance.tileY - viewMinY)) >> 16);
    }

    // Averages the definition colours over the surrounding 11x11 tiles with running sums.
    private static final void smoothTileColors(byte[] underlayIds, byte[] colorHigh, short[] colorLow, int hueShift, int lightnessShift) {
        // Column sums per row for the sliding window in x. After step tx they hold columns tx-4
        // through tx+5, clipped to the scene, because column tx+5 is added and column tx-5
        // removed.
        int[] hueSums = new int[sizeY];
        int[] saturationSums = new int[sizeY];
        int[] brightnessSums = new int[sizeY];
        int[] weightSums = new int[sizeY];
        int[] counts = new int[sizeY];
        for (int tx = -5; tx < sizeX; tx++) {
            for (int ty = 0; ty < sizeY; ty++) {
                int addX = tx + 5;
                if (addX < sizeX) {
                    int id = underlayIds[addX + ty * sizeX] & 0xff;
                    if (id > 0) {
                        Definition def = wrapper.loadDefinition(id - 1, -7408);
                        hueSums[ty] += def.hue;
                        saturationSums[ty] += def.saturation;
                        brightnessSums[ty] += def.brightness;
                        weightSums[ty] += def.weight;
                        counts[ty]++;
                    }
                }
                int removeX = tx - 5;
                if (removeX >= 0) {
                    int id = underlayIds[removeX + ty * sizeX] & 0xff;
                    if (id > 0) {
                        Definition def = wrapper.loadDefinition(id - 1, -7408);
                        hueSums[ty] -= def.hue;
                        saturationSums[ty] -= def.saturation;
                        brightnessSums[ty] -= def.brightness;
                        weightSums[ty] -= def.weight;
                        counts[ty]--;
                    }
                }
            }
            // The first five steps only fill the window; colours are written once tx reaches 0.
            if (tx < 0) {
                continue;
            }
            int curH = 0;
            int curS = 0;
            int curL = 0;
            int curW = 0;
            int curA = 0;
            // Same sliding window down the column over the row sums: at row i it covers rows i-4
            // through i+5.
            for (int i = -5; i < sizeY; i++) {
                int addY = i + 5;
                if (addY < sizeY) {
                    curH += hueSums[addY];
                    curS += saturationSums[addY];
                    curL += brightnessSums[addY];
                    curW += weightSums[addY];
                    curA += counts[addY];
                }
                int removeY = i - 5;
                if (removeY >= 0) {
                    curH -= hueSums[removeY];
                    curS -= saturationSums[removeY];
                    curL -= brightnessSums[removeY];
                    curW -= weightSums[removeY];
                    curA -= counts[removeY];
                }
                if (i >= 0) {
                    int idx = tx + i * sizeX;
                    // Tiles without an underlay get colour 0 whatever their neighbours hold.
                    if ((underlayIds[idx] & 0xff) == 0) {
                        colorHigh[idx] = 0;
                        colorLow[idx] = 0;
                    } else {
                        // Hue is a weighted mean scaled by 256, while saturation and brightness
                        // are plain means over the tile count; a zero total weight gives 0.
                        int hsl = curW == 0 ? 0 : Blend.mix(curS / curA, (curH << 8) / curW, true, curL / curA);
                        int lightness = hsl & 127;
                        lightness += lightnessShift;
                        if (lightness < 0) {
                            lightness = 0;
                        }
                        if (lightness > 127) {
                            lightness = 127;
                        }
                        // Same hue and lightness shift as computeOverlayColor, but a different
                        // Hash.mix argument.
                        int packed = (hsl + hueShift) & 0xfc00;
                        packed += hsl & 896;
                        packed += lightness;
                        int rgb = Bits.mask(Hash.mix(96, -1, packed), 65503) & 65535;
                        rgb = Palette.palette[rgb];
                        // Split to match the tileColorHigh/tileColorLow layout: bits 16-23 and
                        // bits 0-15.
                        colorHigh[idx] = (byte) (rgb >> 16 & 255);
                        colorLow[idx] = (short) (rgb & 65535);
                    }
                }
            }
        }
    }

    /**
     * Fills overlayColors slots 1..count and leaves slot 0 at 0; overlayColors must already exist
     * from initTileArrays.
     */
    static final void computeFloorColors(Decoder decoder, int hueShift, int lightnessShift) {
        for (int id = 0; id < floorDefs.count; id++) {
            overlayColors[id + 1] = computeOverlayColor(decoder, id, hueShift, lightnessShift);
        }
    }

    /**
     * Reads currentRegion's map file: an underlay remap table, an overlay remap table, then tile
     * records until the stream ends. Type 0 is a whole 64x64 chunk; any other type is an 8x8 block
     * within a chunk. Afterwards each upper floor's underlays are smoothed and written back as
     * colours into its TileRegions. Floor 0 is smoothed last, so the shared colour arrays end with
     * the colours drawTerrain expects. Sprites are spawned at the end.
     */
    static final void loadRegion(Geometry geo, int hueShift, int lightnessShift) {
        ByteStream mapReader = new ByteStream(archive.load(true, archiveKeys[0], currentRegion.fileId));
        int underlayCount = mapReader.readSmart((byte) 10);
        int[] underlayRemap = new int[underlayCount];
        for (int i = 0; i < underlayCount; i++) {
            underlayRemap[i] = mapReader.readSmart((byte) 10);
        }
        int overlayCount = mapReader.readSmart((byte) 10);
        int[] overlayRemap = new int[overlayCount];
        for (int i = 0; i < overlayCount; i++) {
            overlayRemap[i] = mapReader.readSmart((byte) 10);
        }
        while (mapReader.position < mapReader.bytes.length) {
            int type = mapReader.readSmart((byte) 10);
            if (type == 0) {
                int cx = mapReader.readSmart((byte) 10);
                int cy = mapReader.readSmart((byte) 10);
                for (int tx = 0; tx < 64; tx++) {
                    for (int ty = 0; ty < 64; ty++) {
                        // x outer and y inner: the records must appear in the stream in this
                        // order.
                        decodeTile(geo, mapReader, cx, cy, cx * 64 + tx - cameraX, cy * 64 + ty - cameraY, underlayRemap, overlayRemap);
                    }
                }
            } else {
                int cx = mapReader.readSmart((byte) 10);
                int cy = mapReader.readSmart((byte) 10);
                int tx = mapReader.readSmart((byte) 10);
                int ty = mapReader.readSmart((byte) 10);
                for (int x = 0; x < 8; x++) {
                    for (int y = 0; y < 8; y++) {
                        // Example: chunk 2, block 3, x 1 gives world x 2*64 + 3*8 + 1 = 153, minus
                        // cameraX.
                        decodeTile(geo, mapReader, cx, cy, cx * 64 + tx * 8 + x - cameraX, cy * 64 + ty * 8 + y - cameraY, underlayRemap, overlayRemap);
                    }
                }
            }
        }
        mapReader = null;
        tileColorHigh = new byte[sizeX * sizeY];
        tileColorLow = new short[sizeX * sizeY];
        for (int floor = 0; floor < 3; floor++) {
            byte[] underlayIds = new byte[sizeX * sizeY];
            for (int i = 0; i < floorRegions[floor].length; i++) {
                for (int j = 0; j < floorRegions[floor][0].length; j++) {
                    EntityQueue regions = floorRegions[floor][i][j];
                    if (regions == null) {
                        continue;
                    }
                    TileRegion region = (TileRegion) regions.first((byte) -109);
                    while (region != null) {
                        // Builds a scratch grid of this floor's underlay ids so smoothTileColors
                        // can average neighbours across chunk borders.
                        underlayIds[i * 64 + region.offsetX + (j * 64 + region.offsetY) * sizeX] = (byte) region.underlay;
                        region = (TileRegion) regions.next(true);
                    }
                }
            }
            smoothTileColors(underlayIds, tileColorHigh, tileColorLow, hueShift, lightnessShift);
            for (int i = 0; i < floorRegions[floor].length; i++) {
                for (int j = 0; j < floorRegions[floor][0].length; j++) {
                    EntityQueue regions = floorRegions[floor][i][j];
                    if (regions == null) {
                        continue;
                    }
                    TileRegion region = (TileRegion) regions.first((byte) -109);
                    while (region != null) {
                        int idx = i * 64 + region.offsetX + (j * 64 + region.offsetY) * sizeX;
                        // Overwrites the id with its smoothed ARGB colour; from here on
                        // region.underlay is a colour, with 0 meaning none.
                        region.underlay = (tileColorHigh[idx] & 0xff) << 16 | tileColorLow[idx] & 0xffff;
                        if (region.underlay != 0) {
                            region.underlay |= 0xff000000;
                        }
                        region = (TileRegion) regions.next(true);
                    }
                }
            }
        }
        // Must come after the upper floors, whose smoothing reuses and overwrites tileColorHigh
        // and tileColorLow.
        smoothTileColors(tileUnderlayIds, tileColorHigh, tileColorLow, hueShift, lightnessShift);
        // Raw ids are dropped, so calling loadRegion again needs initTileArrays first.
        tileUnderlayIds = null;
        spawnSceneSprites();
    }

    /**
     * Unlike releaseTiles, also drops the collaborators, regionCache, scratch arrays, spriteList
     * and locPlacements; nothing in this class creates them again.
     */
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
        tileShapeMasks = null;
        scratchShorts = null;
        scratchBytes = null;
        locPlacements = null;
        spriteList = null;
        overlayColors = null;
        tileUnderlayIds = null;
        tileColorHigh = null;
        tileColorLow = null;
        tileOverlayIds = null;
        tileOverlayShapes = null;
        tileLocIds = null;
        tileLocTypes = null;
        stackedLocs = null;
        floorRegions = null;
    }

    /**
     * Looks up a descriptor by key without checking enabled or matches, unlike findRegion.
     */
    static final ObjectNode getRegion(int selectedRegion) {
        return (ObjectNode) regionCache.get(selectedRegion, -1);
    }

    /**
     * Two archive keys: index 0 names the map-file group used by loadRegion, and index 1 the
     * descriptor group used by initialize.
     */
    private static final String[] archiveKeys = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    /**
     * Flips the single character only when the input has exactly one; any other length comes back
     * unchanged.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 90;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by position modulo 5, then interns the result
     * so equal keys share one String instance.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 15;
                    break;
                case 4: default:
                    key = 90;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
