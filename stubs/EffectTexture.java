// Stands in for a jaclib texture of the jaclib toolkit (EffectManager): keeps the pixels it is given.
final class EffectTexture implements PixelRenderer {
    final int width;
    final int height;
    final int[] pixels;
    final byte[] alphaPixels;
    InputEvent filter;

    EffectTexture(int width, int height, int[] pixels, byte[] alphaPixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        this.alphaPixels = alphaPixels;
    }

    public final void dispatch(byte guard, InputEvent filter) {
        this.filter = filter;
    }

    public final float scaleFloat(float texels, int guard) {
        return texels / width;
    }

    public final float scaleFloatAlt(float texels, int guard) {
        return texels / height;
    }

    public final void setPriority(int priority) {
        throw new UnsupportedOperationException();
    }

    public final int getShade(int colour) {
        throw new UnsupportedOperationException();
    }

    public final int getPixel(byte depth) {
        throw new UnsupportedOperationException();
    }

    public final void renderRow(byte[] source, int x0, int sourceIndex, int x1, int y, int sourceStep, int targetStep, RenderEntry entry, int flags) {
        throw new UnsupportedOperationException();
    }

    public final void renderSpan(byte depth, int[] palette, int x0, int baseX, int x1, int baseY, int flags) {
        throw new UnsupportedOperationException();
    }

    public final void setFlags(boolean first, boolean second, int width) {
        throw new UnsupportedOperationException();
    }

    public final boolean isEnabled(int flag) {
        throw new UnsupportedOperationException();
    }

    public final void blitRow(int[] target, byte depth, int sourceOffset, int targetOffset, int xStart, int yEnd, int xEnd, int shade) {
        throw new UnsupportedOperationException();
    }
}
