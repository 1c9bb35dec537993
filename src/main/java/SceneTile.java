/**
 * The Java side of a natively rendered height-mapped tile grid, whose geometry, lights and draw
 * requests go to native methods tied to nativeid. The constructor passes heights and colours to
 * ga, and addSprite records each light both in a NodeList and natively. The two mask methods push
 * every light intensity through q before queuing tiles on the scene's current thread slot, and the
 * clipLevel they set picks clipped or unclipped queuing. buildQuads flattens indexed triangles for
 * U.
 */
final class SceneTile extends HeightMap implements Drawable {

    private NodeList lights = new NodeList();
    long nativeid;
    private NativeRenderer scene;

    /**
     * The light's hashCode serves as its native id, and out goes straight to V.
     */
    final void addSprite(Light light, int[] out) {
        lights.add(light, true);
        V(light.hashCode(), light.getX((byte) -119), light.getY((byte) -109), light.getZ(0), light.getRange((byte) -127), light.getColour(false), out);
    }

    /**
     * Reports true regardless of its arguments.
     */
    final boolean checkVisibility(NativeResource resource, int x, int z, int nearPlane, int farPlane, boolean useRotation) {
        return true;
    }

    /**
     * A clipLevel of -1 makes renderTile queue unclipped tiles. mask is read over a 2*radius
     * square, where cell [sx][sy] maps to tile (centreX - radius + sx, centreY - radius + sy).
     * With centreX 10 and radius 2, sx 0 to 3 covers tiles 8 to 11. Cells outside the grid are
     * skipped, and radius 0 queues nothing.
     */
    final void applyMask(int centreX, int radius, int centreY, boolean[][] mask, boolean shrinkable, int cullMask) {
        clipLevel = -1;
        int count = 0;
        // Intensities are collected in list order and sent to q before any tile is queued.
        float[] intensities = new float[lights.count((byte) -81)];
        for (Light light = (Light) lights.first(-39); light != null; light = (Light) lights.next(65))
            intensities[count++] = light.getIntensity((byte) -23);
        q(intensities);
        for (int sx = 0; sx < radius + radius; sx++) {
            for (int sy = 0; sy < radius + radius; sy++) {
                if (mask[sx][sy]) {
                    int tx = centreX - radius + sx;
                    int ty = centreY - radius + sy;
                    if (tx >= 0 && tx < sizeX && ty >= 0 && ty < sizeY)
                        renderTile(tx, ty);
                }
            }
        }
    }

    /**
     * Same as applyMask but stores targetLevel, so tiles queue as clipped. A negative targetLevel
     * behaves like applyMask.
     */
    final void applyMaskWithLevel(int centreX, int radius, int centreY, boolean[][] mask, boolean shrinkable, int targetLevel, int cullMask) {
        clipLevel = targetLevel;
        int count = 0;
        float[] intensities = new float[lights.count((byte) -81)];
        for (Light light = (Light) lights.first(-84); light != null; light = (Light) lights.next(-57))
            intensities[count++] = light.getIntensity((byte) -88);
        q(intensities);
        for (int sx = 0; sx < radius + radius; sx++) {
            for (int sy = 0; sy < radius + radius; sy++) {
                if (mask[sx][sy]) {
                    int tx = centreX - radius + sx;
                    int ty = centreY - radius + sy;
                    if (tx >= 0 && tx < sizeX && ty >= 0 && ty < sizeY)
                        renderTile(tx, ty);
                }
            }
        }
    }

    /**
     * clipLevel persists from the last mask call, so a direct call uses whatever level that call
     * set.
     */
    final void renderTile(int x, int y) {
        if (clipLevel < 0)
            scene.currentThreadSlot().addTile(this, x, y);
        else
            scene.currentThreadSlot().addClippedTile(this, x, y, clipLevel);
    }

    /**
     * Expands each face k into entries 3k, 3k+1 and 3k+2 for corners A, B and C. Per-vertex values
     * are copied by vertex index, and the per-face colour, alpha and shades go to all three.
     * vertexZ fills the ys slot, vertexY fills texCoordsA and texU fills texCoordsB. Example:
     * corners A=4, B=7, C=2 give newX[0..2] = vertexX[4], vertexX[7], vertexX[2]. faceB, faceC,
     * shadeA and shadeB must be at least as long as faceA.
     */
    final void buildQuads(int x, int y, int[] vertexX, int[] vertexY, int[] vertexZ, int[] texU, int[] faceA, int[] faceB, int[] faceC, int[] colors, int[] alphas, int[] shadeA, int[] shadeB, int qMask, int vQuality, int qFlags, boolean debugColors) {
        // Only a colour other than -1 counts. If every colour is -1 and alphas is null, the native
        // call is skipped entirely.
        boolean hasColour = false;
        if (colors != null) {
            for (int index = 0; index < colors.length; index++) {
                if (colors[index] != -1) {
                    hasColour = true;
                    break;
                }
            }
        }
        int count = faceA.length;
        int newX[] = new int[count * 3];
        int newY[] = new int[count * 3];
        int newColor[] = colors != null ? new int[count * 3] : null;
        int newShadeA[] = new int[count * 3];
        int newShadeB[] = new int[count * 3];
        int newAlpha[] = alphas != null ? new int[count * 3] : null;
        int texCoordA[] = vertexY != null ? new int[count * 3] : null;
        int texCoordB[] = texU != null ? new int[count * 3] : null;
        int scratchIndex = 0;
        for (int k = 0; k < count; k++) {
            int vertexA = faceA[k];
            int vertexB = faceB[k];
            int vertexC = faceC[k];
            newX[scratchIndex] = vertexX[vertexA];
            newY[scratchIndex] = vertexZ[vertexA];
            if (colors != null)
                newColor[scratchIndex] = colors[k];
            newShadeA[scratchIndex] = shadeA[k];
            newShadeB[scratchIndex] = shadeB[k];
            if (alphas != null)
                newAlpha[scratchIndex] = alphas[k];
            if (vertexY != null)
                texCoordA[scratchIndex] = vertexY[vertexA];
            if (texU != null)
                texCoordB[scratchIndex] = texU[vertexA];
            scratchIndex++;
            newX[scratchIndex] = vertexX[vertexB];
            newY[scratchIndex] = vertexZ[vertexB];
            if (colors != null)
                newColor[scratchIndex] = colors[k];
            newShadeA[scratchIndex] = shadeA[k];
            newShadeB[scratchIndex] = shadeB[k];
            if (alphas != null)
                newAlpha[scratchIndex] = alphas[k];
            if (vertexY != null)
                texCoordA[scratchIndex] = vertexY[vertexB];
            if (texU != null)
                texCoordB[scratchIndex] = texU[vertexB];
            scratchIndex++;
            newX[scratchIndex] = vertexX[vertexC];
            newY[scratchIndex] = vertexZ[vertexC];
            if (colors != null)
                newColor[scratchIndex] = colors[k];
            newShadeA[scratchIndex] = shadeA[k];
            newShadeB[scratchIndex] = shadeB[k];
            if (alphas != null)
                newAlpha[scratchIndex] = alphas[k];
            if (vertexY != null)
                texCoordA[scratchIndex] = vertexY[vertexC];
            if (texU != null)
                texCoordB[scratchIndex] = texU[vertexC];
            scratchIndex++;
        }
        if (hasColour || newAlpha != null)
            U(x, y, newX, texCoordA, newY, texCoordB, newColor, newAlpha, newShadeA, newShadeB, qMask, vQuality, qFlags, debugColors);
    }

    /**
     * Queued through the current thread slot like renderTile, with mask passed along unread here.
     */
    final void drawTile(int level, int minimapLevel, int x, int y, int scale, int lerpHeight, int bufSize, boolean[][] mask) {
        scene.currentThreadSlot().addMaskedTile(this, level, minimapLevel, x, y, scale, lerpHeight, bufSize, mask);
    }

    public final native void w(boolean enabled);

    final native void U(int x, int y, int xs[], int texCoordsA[], int ys[], int texCoordsB[], int colors[], int alphas[], int shadesA[], int shadesB[], int qMask, int vQuality, int qFlags, boolean debugColors);

    final native void wa(NativeResource resource, int x, int y, int z, int depth, boolean flag);

    private final native void V(int id, int x, int y, int z, int radius, int color, int out[]);

    private final native void q(float intensities[]);

    final native void CA(NativeResource resource, int x, int y, int z, int depth, boolean flag);

    final native NativeResource fa(int x, int y, NativeResource resource);

    final native void YA();

    final native void ka(int x, int y, int z);

    private final native void ga(NativeRenderer scene, NativeTexture2 texture, int width, int height, int heights[][], int colors[][], int tileScale, int flags, int level);

    /**
     * Negative means unclipped, and each mask call sets it.
     */
    private int clipLevel = -1;

    /**
     * A zero nativeid means nothing native is held, so there is nothing to release.
     */
    protected final void finalize() {
        if (nativeid != 0L)
            NativeCleaner.release(this, 0);
    }

    /**
     * ga receives the inherited heights field rather than tileHeights, bottom as its flags
     * argument and minimapLevel as its level.
     */
    SceneTile(NativeRenderer scene, NativeTexture2 texture, int width, int height, int tileHeights[][], int colors[][], int tileScale, int bottom, int minimapLevel) {
        super(width, height, tileScale, tileHeights);
        this.scene = scene;
        ga(this.scene, texture, width, height, heights, colors, tileScale, bottom, minimapLevel);
    }
}
