interface Decoder {
    public abstract boolean isGlyphReady(int i, byte b);

    public abstract GlyphData getGlyph(byte b, int i);

    public abstract int getCount(int i);

    public abstract float[] computeGains(int i, float f, boolean b, boolean b1, int i4, int i5);

    public abstract int[] getAlphaPixels(byte b, int i, float f, int i4, int i5, boolean b1);

    public abstract int[] getPixels(int i, float f, byte b, int i4, boolean b1, int i5);
}
