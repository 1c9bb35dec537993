interface PixelRenderer extends EventSink {

    int getShade(int color);
    int getPixel(byte depth);

    void renderRow(
            byte[] source,
            int x0,
            int sptr,
            int x1,
            int y,
            int sstep,
            int dstep,
            RenderEntry entry,
            int flags
    );

    void renderSpan(
            byte depth,
            int[] palette,
            int x0,
            int baseX,
            int x1,
            int baseY,
            int flags
    );

    void setFlags(boolean f0, boolean f1, int w);
    float scaleFloat(float scale, int bits);
    boolean isEnabled(int f);
    float scaleFloatAlt(float scale, int rfs);

    void blitRow(
            int[] target,
            byte depth,
            int srcOffset,
            int dstOffset,
            int xStart,
            int yEnd,
            int xEnd,
            int shade
    );
}
