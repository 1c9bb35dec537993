/**
 * Declares per-id glyph lookup, a count, and calls that build float or int pixel arrays from an
 * id, a brightness, a width and a height.
 */
interface Decoder {
    public abstract boolean isGlyphReady(int id, byte guard);

    public abstract GlyphData getGlyph(byte guard, int id);

    public abstract int getCount(int guard);

    public abstract float[] computeGains(int id, float brightness, boolean flag, boolean flag2, int width, int height);

    public abstract int[] getAlphaPixels(byte guard, int id, float brightness, int width, int height, boolean flag);

    public abstract int[] getPixels(int id, float brightness, byte guard, int width, boolean flag, int height);
}
