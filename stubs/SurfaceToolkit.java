// Stands in for the part the OpenGL and jaclib toolkits share here: every drawing call goes to a software Canvas.
abstract class SurfaceToolkit extends Geometry {
    final Canvas surface;

    SurfaceToolkit(Decoder decoder, int width, int height) {
        super(decoder);
        // Each drawing, clip, light, projection, sprite and model call below goes to this one
        // software Canvas of the given size, so none of it reaches OpenGL or jaclib.
        surface = new Canvas(decoder, width, height);
    }

    final void disposeAll() {
        surface.disposeAll();
    }

    final boolean supportsMultithreading() {
        return surface.supportsMultithreading();
    }

    final void setThreadCount(int count) {
        surface.setThreadCount(count);
    }

    final void bindThread(int slot) {
        surface.bindThread(slot);
    }

    final void fillRect(int x, int y, int width, int height, int colour, int mode) {
        surface.fillRect(x, y, width, height, colour, mode);
    }

    final void drawHLine(int x, int y, int length, int colour, int mode) {
        surface.drawHLine(x, y, length, colour, mode);
    }

    final void drawVLine(int x, int y, int length, int colour, int mode) {
        surface.drawVLine(x, y, length, colour, mode);
    }

    final void drawLine(int colour, int x2, byte guard, int y1, int y2, int x1) {
        surface.drawLine(colour, x2, guard, y1, y2, x1);
    }

    final void drawDashedLine(int x1, int y1, int x2, int y2, int colour, int mode, int width, int dashLength, int gapLength) {
        surface.drawDashedLine(x1, y1, x2, y2, colour, mode, width, dashLength, gapLength);
    }

    final void getClip(int[] clip) {
        surface.getClip(clip);
    }

    final void setClip(int left, int top, int right, int bottom) {
        surface.setClip(left, top, right, bottom);
    }

    final void clearDepth() {
        surface.clearDepth();
    }

    final int getDepthOffset() {
        return surface.getDepthOffset();
    }

    final void setAmbient(float ambient) {
        surface.setAmbient(ambient);
    }

    final void setLight(int colour, float ambient, float diffuse, float x, float y, float z) {
        surface.setLight(colour, ambient, diffuse, x, y, z);
    }

    final int[] getProjection() {
        return surface.getProjection();
    }

    final void setProjection(int centreX, int centreY, int scaleX, int scaleY) {
        surface.setProjection(centreX, centreY, scaleX, scaleY);
    }

    final DrawBuffer createBuffer() {
        return surface.createBuffer();
    }

    final void useBuffer(DrawBuffer buffer) {
        surface.useBuffer(buffer);
    }

    final DrawBuffer createSecondaryBuffer() {
        return surface.createSecondaryBuffer();
    }

    final DrawBuffer getCamera() {
        return surface.getCamera();
    }

    final void project(int x, int y, int z, int[] out) {
        surface.project(x, y, z, out);
    }

    final SpriteCanvas createSprite(int width, int offset, int stride, int[] pixels, int height, byte guard) {
        return surface.createSprite(width, offset, stride, pixels, height, guard);
    }

    final SpriteCanvas createFromSpec(SpriteFrame frame, boolean flag) {
        return surface.createFromSpec(frame, flag);
    }

    final SpriteCanvas captureSprite(int x, int y, int width, int height, boolean flag) {
        return surface.captureSprite(x, y, width, height, flag);
    }

    final Model createModel(MeshData data, int flags, int ambient, int contrast, int shift) {
        return surface.createModel(data, flags, ambient, contrast, shift);
    }

    final void renderPacket(RenderPacket packet) {
        surface.renderPacket(packet);
    }
}
