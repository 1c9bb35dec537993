/**
 * Abstract rendering backend that keeps a Decoder. It declares the operations a concrete renderer
 * must supply: rectangles and lines, clipping, depth, lighting, projection, draw buffers, sprite
 * and model creation, and packet rendering. release simply forwards to the subclass's disposeAll.
 */
abstract class Geometry {
    Decoder decoder;

    Geometry(Decoder decoder) {
        this.decoder = decoder;
    }

    final void release(int guard) {
        disposeAll();
    }

    abstract void disposeAll();

    abstract boolean supportsMultithreading();

    abstract void setThreadCount(int count);

    abstract void bindThread(int slot);

    abstract void fillRect(int x, int y, int width, int height, int colour, int mode);

    abstract void drawHLine(int x, int y, int length, int colour, int mode);

    abstract void drawVLine(int x, int y, int length, int colour, int mode);

    /**
     * The argument order is colour, x2, a byte, y1, y2, x1, so callers must not pass the two
     * endpoints in the usual order.
     */
    abstract void drawLine(int colour, int x2, byte guard, int y1, int y2, int x1);

    /**
     * A dashed line adds width, dash length and gap length to the endpoints, colour and mode.
     */
    abstract void drawDashedLine(int x1, int y1, int x2, int y2, int colour, int mode, int width, int dashLength, int gapLength);

    /**
     * Fills the caller's array with the current clip rather than returning a new one.
     */
    abstract void getClip(int[] clip);

    abstract void setClip(int left, int top, int right, int bottom);

    abstract void clearDepth();

    abstract int getDepthOffset();

    abstract void setAmbient(float ambient);

    abstract void setLight(int colour, float ambient, float diffuse, float x, float y, float z);

    abstract int[] getProjection();

    abstract void setProjection(int centreX, int centreY, int scaleX, int scaleY);

    abstract DrawBuffer createBuffer();

    abstract void useBuffer(DrawBuffer buffer);

    abstract DrawBuffer createSecondaryBuffer();

    abstract DrawBuffer getCamera();

    /**
     * Writes the projected result into out, which the caller supplies.
     */
    abstract void project(int x, int y, int z, int[] out);

    /**
     * The order is width, offset, stride, pixel array, height, then a byte.
     */
    abstract SpriteCanvas createSprite(int width, int offset, int stride, int[] pixels, int height, byte guard);

    abstract SpriteCanvas createFromSpec(SpriteFrame frame, boolean flag);

    abstract SpriteCanvas captureSprite(int x, int y, int width, int height, boolean flag);

    abstract Model createModel(MeshData data, int flags, int ambient, int contrast, int shift);

    /**
     * The alphaOnly flag is passed through to the backend together with the metadata and frames.
     */
    abstract SpriteBase createTextureSet(SpriteMeta meta, SpriteFrame[] frames, boolean alphaOnly);

    abstract void renderPacket(RenderPacket packet);
}
