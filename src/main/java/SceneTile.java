final class SceneTile extends HeightMap implements Drawable {

    private NodeList scratch = new NodeList();
    long nativeid;
    private NativeRenderer scene;

    final void addSprite(Light light, int[] out) {
        scratch.add(light, true);
        V(light.hashCode(), light.getX((byte) -119), light.getY((byte) -109), light.getZ(0), light.getRange((byte) -127), light.getColour(false), out);
    }

    final boolean checkVisibility(NativeResource resource, int x, int z, int nearPlane, int farPlane, boolean useRotation) {
        return true;
    }

    final void applyMask(int level, int xStart, int xEnd, boolean[][] mask, boolean shrinkable, int cullMask) {
        clipLevel = -1;
        int count = 0;
        float[] uvs = new float[scratch.count((byte) -81)];
        for (Light light = (Light) scratch.first(-39); light != null; light = (Light) scratch.next(65))
            uvs[count++] = light.getIntensity((byte) -23);
        q(uvs);
        for (int sx = 0; sx < xStart + xStart; sx++) {
            for (int sy = 0; sy < xStart + xStart; sy++) {
                if (mask[sx][sy]) {
                    int tx = level - xStart + sx;
                    int ty = xEnd - xStart + sy;
                    if (tx >= 0 && tx < sizeX && ty >= 0 && ty < sizeY)
                        renderTile(tx, ty);
                }
            }
        }
    }

    final void applyMaskWithLevel(int level, int xStart, int xEnd, boolean[][] mask, boolean shrinkable, int targetLevel, int cullMask) {
        clipLevel = targetLevel;
        int count = 0;
        float[] uvs = new float[scratch.count((byte) -81)];
        for (Light light = (Light) scratch.first(-84); light != null; light = (Light) scratch.next(-57))
            uvs[count++] = light.getIntensity((byte) -88);
        q(uvs);
        for (int sx = 0; sx < xStart + xStart; sx++) {
            for (int sy = 0; sy < xStart + xStart; sy++) {
                if (mask[sx][sy]) {
                    int tx = level - xStart + sx;
                    int ty = xEnd - xStart + sy;
                    if (tx >= 0 && tx < sizeX && ty >= 0 && ty < sizeY)
                        renderTile(tx, ty);
                }
            }
        }
    }

    final void renderTile(int x, int y) {
        if (clipLevel < 0)
            scene.currentThreadSlot().addTile(this, x, y);
        else
            scene.currentThreadSlot().addClippedTile(this, x, y, clipLevel);
    }

    final void buildQuads(int x, int y, int[] vertexX, int[] vertexY, int[] vertexZ, int[] texU, int[] faceA, int[] faceB, int[] faceC, int[] colors, int[] alphas, int[] shadeA, int[] shadeB, int qMask, int vQuality, int qFlags, boolean debugColors) {
        boolean flag = false;
        if (colors != null) {
            int[] values = colors;
            for (int index = 0; index < values.length; index++) {
                int value = values[index];
                if (value != -1) {
                    flag = true;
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
            int initialIndex = faceA[k];
            int subdivIndex = faceB[k];
            int lastIndex = faceC[k];
            newX[scratchIndex] = vertexX[initialIndex];
            newY[scratchIndex] = vertexZ[initialIndex];
            if (colors != null)
                newColor[scratchIndex] = colors[k];
            newShadeA[scratchIndex] = shadeA[k];
            newShadeB[scratchIndex] = shadeB[k];
            if (alphas != null)
                newAlpha[scratchIndex] = alphas[k];
            if (vertexY != null)
                texCoordA[scratchIndex] = vertexY[initialIndex];
            if (texU != null)
                texCoordB[scratchIndex] = texU[initialIndex];
            scratchIndex++;
            newX[scratchIndex] = vertexX[subdivIndex];
            newY[scratchIndex] = vertexZ[subdivIndex];
            if (colors != null)
                newColor[scratchIndex] = colors[k];
            newShadeA[scratchIndex] = shadeA[k];
            newShadeB[scratchIndex] = shadeB[k];
            if (alphas != null)
                newAlpha[scratchIndex] = alphas[k];
            if (vertexY != null)
                texCoordA[scratchIndex] = vertexY[subdivIndex];
            if (texU != null)
                texCoordB[scratchIndex] = texU[subdivIndex];
            scratchIndex++;
            newX[scratchIndex] = vertexX[lastIndex];
            newY[scratchIndex] = vertexZ[lastIndex];
            if (colors != null)
                newColor[scratchIndex] = colors[k];
            newShadeA[scratchIndex] = shadeA[k];
            newShadeB[scratchIndex] = shadeB[k];
            if (alphas != null)
                newAlpha[scratchIndex] = alphas[k];
            if (vertexY != null)
                texCoordA[scratchIndex] = vertexY[lastIndex];
            if (texU != null)
                texCoordB[scratchIndex] = texU[lastIndex];
            scratchIndex++;
        }
        if (flag || newAlpha != null)
            U(x, y, newX, texCoordA, newY, texCoordB, newColor, newAlpha, newShadeA, newShadeB, qMask, vQuality, qFlags, debugColors);
    }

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

    private final native void ga(NativeRenderer scene, NativeTexture2 texture, int x, int y, int heights[][], int colors[][], int size, int flags, int level);

    private int clipLevel = -1;

    protected final void finalize() {
        if (nativeid != 0L)
            NativeCleaner.release(this, 0);
    }

    SceneTile(NativeRenderer scene, NativeTexture2 texture, int level, int left, int population[][], int color[][], int above, int bottom, int minimapLevel) {
        super(level, left, above, population);
        this.scene = scene;
        ga(this.scene, texture, level, left, heights, color, above, bottom, minimapLevel);
    }
}
