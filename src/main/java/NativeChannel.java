/**
 * Native-backed drawing surface whose drawing and query methods forward their arguments to private
 * native methods, passing the stored nativeid as the handle. The four constructors each call a
 * different native initialiser with the renderer. One builds from a size, one from an int pixel
 * array, one from a palette with byte pixels and alpha, and one from a rectangle with a flag.
 * Masked draws need the mask to be a NativeSurface and pass that surface's handle instead of the
 * object. When the object is finalised with a nonzero handle, the native resource is handed to
 * NativeCleaner.
 */
final class NativeChannel extends SpriteCanvas implements Drawable {

    /**
     * Throws ClassCastException if mask is not a NativeSurface; the native call receives the
     * mask's own handle and offsets.
     */
    final void drawTextured(int x, int y, RasterSource mask, int maskX, int maskY) {
        V(nativeid, x, y, ((NativeSurface) mask).nativeid, maskX, maskY);
    }
    protected final void finalize() {
        // A zero handle means no native resource exists, so nothing is handed to the cleaner.
        if (nativeid != 0L) {
            NativeCleaner.release(this, 0);
        }
    }

    private final native void ua(NativeRenderer renderer, int pixels[], int offset, int stride, int width, int height, boolean flag);

    final void drawPixelRow(int x, int y, int shade, int colour, int blend) {
        W(nativeid, x, y, shade, colour, blend);
    }

    final void setInsets(int x, int y, int width, int height) {
        A(nativeid, x, y, width, height);
    }

    private final native void h(NativeRenderer renderer, int x, int y, int width, int height, boolean flag);
    private final native void N(long handle, int x, int y, int colour);
    private final native int JA(long handle);
    public final void w(boolean flag) {
        R(nativeid, flag);
    }

    /**
     * The method returns nothing, so any results come back through the caller's array, which must
     * be non-null and large enough.
     */
    final void getInsets(int insets[]) {
        CA(nativeid, insets);
    }

    final void fillSpan(int x, int y, int colour) {
        N(nativeid, x, y, colour);
    }

    private final native int I(long handle);
    private final native int wa(long handle);

    final void drawRect(int x, int y, int width, int height, int colour, int mode) {
        YA(nativeid, x, y, width, height, colour, mode);
    }

    /**
     * The three float corner points go straight to the native call along with shade, colour, blend
     * and alpha.
     */
    final void drawRotatedQuad(float x0, float y0, float x1, float y1, float x2, float y2, int shade, int colour, int blend, int alpha) {
        b(nativeid, x0, y0, x1, y1, x2, y2, shade, colour, blend, alpha);
    }

    private final native void W(long handle, int x, int y, int shade, int colour, int blend);
    final int getWidth() {
        return wa(nativeid);
    }

    private final native void A(long handle, int x, int y, int width, int height);
    final int getStride() {
        return I(nativeid);
    }

    private final native void ma(NativeRenderer renderer, int palette[], byte pixels[], byte alpha[], int offset, int stride, int width, int height);
    private final native void UA(long handle, float x0, float y0, float x1, float y1, float x2, float y2, int shade, long mask, int maskX, int maskY);
    final int getDepth() {
        return M(nativeid);
    }

    private final native void R(long handle, boolean flag);
    final int getHeight() {
        return JA(nativeid);
    }

    private final native void b(long handle, float x0, float y0, float x1, float y1, float x2, float y2, int shade, int colour, int blend, int alpha);
    private final native void YA(long handle, int x, int y, int width, int height, int colour, int mode);

    final void drawRectFullEx(int x, int y, int width, int height, int shade, int colour, int blend) {
        P(nativeid, x, y, width, height, shade, colour, blend);
    }

    private final native void P(long handle, int x, int y, int width, int height, int shade, int colour, int blend);
    private final native void EA(NativeRenderer renderer, int width, int height);
    private final native int M(long handle);
    private final native void V(long handle, int x, int y, long mask, int maskX, int maskY);

    final void drawRectFull(int x, int y, int width, int height, int shade, int colour, int blend, int alpha) {
        RA(nativeid, x, y, width, height, shade, colour, blend, alpha);
    }

    private final native void RA(long handle, int x, int y, int width, int height, int shade, int colour, int blend, int alpha);

    /**
     * Same corner layout as drawRotatedQuad, but takes a mask surface and offsets instead of
     * colour, blend and alpha; mask must be a NativeSurface.
     */
    final void drawTexturedQuad(float x0, float y0, float x1, float y1, float x2, float y2, int shade, RasterSource mask, int maskX, int maskY) {
        UA(nativeid, x0, y0, x1, y1, x2, y2, shade, ((NativeSurface) mask).nativeid, maskX, maskY);
    }

    NativeChannel(NativeRenderer renderer, int width, int height) {
	EA(renderer, width, height);
    }

    /**
     * Pixels are passed with an offset and stride, so one array can hold a larger image of which
     * only width by height is used.
     */
    NativeChannel(NativeRenderer renderer, int pixels[], int offset, int stride, int width, int height, boolean flag) {
	ua(renderer, pixels, offset, stride, width, height, flag);
    }

    private final native void CA(long handle, int insets[]);

    NativeChannel(NativeRenderer renderer, int palette[], byte pixels[], byte alpha[], int offset, int stride, int width, int height) {
	ma(renderer, palette, pixels, alpha, offset, stride, width, height);
    }

    NativeChannel(NativeRenderer renderer, int x, int y, int width, int height, boolean flag) {
	h(renderer, x, y, width, height, flag);
    }

    /**
     * Handle passed as the first argument to every handle-taking native; zero means no native
     * resource.
     */
    long nativeid;

}
