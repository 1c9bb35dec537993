// Stands in for an OpenGL texture of the GL toolkit (GlState): keeps the pixels it is given.
final class Texture {
    final int width;
    final int height;
    final int[] pixels;
    final byte[] alphaPixels;
    float maxU = 1.0F;
    float maxV = 1.0F;
    boolean filtered = true;

    Texture(int width, int height, int[] pixels, byte[] alphaPixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        this.alphaPixels = alphaPixels;
    }

    final void setFiltered(byte guard, boolean filtered) {
        this.filtered = filtered;
    }
}
