/**
 * Declares the pixel-level operations of a renderer: shade and pixel lookup, rendering rows and
 * spans from a source into a target, blitting a shaded row into an int array, toggling flags and
 * scaling texel counts. It extends EventSink, so implementers also take on that contract.
 */
interface PixelRenderer extends EventSink {

    int getShade(int color);
    int getPixel(byte depth);

    void renderRow(
            byte[] source,
            int x0,
            int sourceIndex,
            int x1,
            int y,
            int sourceStep,
            int targetStep,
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

    void setFlags(boolean first, boolean second, int width);
    float scaleFloat(float texels, int guard);
    boolean isEnabled(int flag);
    float scaleFloatAlt(float texels, int guard);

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
