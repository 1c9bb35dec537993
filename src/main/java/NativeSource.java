/**
 * Native-backed glyph sprite set. The constructor unpacks the frames into parallel per-frame
 * arrays of pixels, widths, heights and offsets, then passes them to a native initialiser. Drawing
 * is done natively, and finalisation releases a nonzero handle through NativeCleaner.
 */
final class NativeSource extends SpriteBase implements Drawable {

    /**
     * Unlike NativeChannel, this passes the mask object itself rather than a handle, so no cast is
     * made here.
     */
    final void drawSpriteMasked(char glyph, int x, int y, int colour, boolean flag, RasterSource mask, int maskX, int maskY) {
        NA(glyph, x, y, colour, flag, mask, maskX, maskY);
    }
    protected final void finalize() {
        if (nativeid != 0L) {
            NativeCleaner.release(this, 0);
        }
    }

    private final native void NA(char glyph, int x, int y, int colour, boolean flag, RasterSource mask, int maskX, int maskY);
    private final native void JA(NativeRenderer renderer, NativeTexture2 texture, byte pixels[][], int widths[], int heights[], int offsetsX[], int offsetsY[]);
    final native void drawSprite(char glyph, int x, int y, int colour, boolean flag);
    public final native void w(boolean flag);


    NativeSource(NativeRenderer renderer, NativeTexture2 texture, SpriteMeta meta, SpriteFrame frames[], SpriteCanvas canvases[]) {
        super(renderer, meta);
        byte pixels[][] = new byte[frames.length][];
        int widths[] = new int[frames.length];
        int heights[] = new int[frames.length];
        int offsetsX[] = new int[frames.length];
        int offsetsY[] = new int[frames.length];
        // Index i in each array describes frame i; an empty frames array yields empty arrays.
        for (int i = 0; i < frames.length; i++) {
            pixels[i] = frames[i].pixels;
            widths[i] = frames[i].width;
            heights[i] = frames[i].height;
            offsetsX[i] = frames[i].offsetX;
            offsetsY[i] = frames[i].offsetY;
        }

        JA(renderer, texture, pixels, widths, heights, offsetsX, offsetsY);
    }

    long nativeid;
}
