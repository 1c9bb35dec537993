final class NativeChannel extends SpriteCanvas implements Drawable {

    final void drawTextured(int i, int j, RasterSource source, int k, int l) {
        V(nativeid, i, j, ((NativeSurface) source).nativeid, k, l);
    }
    protected final void finalize() {
        if (nativeid != 0L) {
            NativeCleaner.release(this, 0);
        }
    }

    private final native void ua(NativeRenderer renderer, int pixels[], int i, int j, int k, int l, boolean flag);

    final void drawPixelRow(int i, int j, int k, int l, int m) {
        W(nativeid, i, j, k, l, m);
    }

    final void drawBox(int i, int j, int k, int l) {
        A(nativeid, i, j, k, l);
    }

    private final native void h(NativeRenderer renderer, int i, int j, int k, int l, boolean flag);
    private final native void N(long handle, int i, int j, int k);
    private final native int JA(long handle);
    public final void w(boolean flag) {
        R(nativeid, flag);
    }

    final void getInsets(int pixels[]) {
        CA(nativeid, pixels);
    }

    final void fillSpan(int i, int j, int k) {
        N(nativeid, i, j, k);
    }

    private final native int I(long handle);
    private final native int wa(long handle);

    final void drawRect(int i, int j, int k, int l, int m, int n) {
        YA(nativeid, i, j, k, l, m, n);
    }

    final void drawRotatedQuad(float f, float f1, float f2, float f3, float f4, float f5, int i, int j, int k, int l) {
        b(nativeid, f, f1, f2, f3, f4, f5, i, j, k, l);
    }

    private final native void W(long handle, int i, int j, int k, int l, int m);
    final int getWidth() {
        return wa(nativeid);
    }

    private final native void A(long handle, int i, int j, int k, int l);
    final int getStride() {
        return I(nativeid);
    }

    private final native void ma(NativeRenderer renderer, int palette[], byte pixels[], byte alpha[], int i, int j, int k, int l);
    private final native void UA(long handle, float f, float f1, float f2, float f3, float f4, float f5, int i, long source, int j, int k);
    final int getDepth() {
        return M(nativeid);
    }

    private final native void R(long handle, boolean flag);
    final int getHeight() {
        return JA(nativeid);
    }

    private final native void b(long handle, float f, float f1, float f2, float f3, float f4, float f5, int i, int j, int k, int l);
    private final native void YA(long handle, int i, int j, int k, int l, int m, int n);

    final void drawRectFullEx(int i, int j, int k, int l, int m, int n, int o) {
        P(nativeid, i, j, k, l, m, n, o);
    }

    private final native void P(long handle, int i, int j, int k, int l, int m, int n, int o);
    private final native void EA(NativeRenderer renderer, int i, int j);
    private final native int M(long handle);
    private final native void V(long handle, int i, int j, long source, int k, int l);

    final void drawRectFull(int i, int j, int k, int l, int m, int n, int o, int q) {
        RA(nativeid, i, j, k, l, m, n, o, q);
    }

    private final native void RA(long handle, int i, int j, int k, int l, int m, int n, int o, int q);

    final void drawTexturedQuad(float f, float f1, float f2, float f3, float f4, float f5, int i, RasterSource source, int j, int k) {
        UA(nativeid, f, f1, f2, f3, f4, f5, i, ((NativeSurface) source).nativeid, j, k);
    }

    NativeChannel(NativeRenderer renderer, int i, int j) {
	EA(renderer, i, j);
    }

    NativeChannel(NativeRenderer renderer, int pixels[], int i, int j, int k, int l, boolean flag) {
	ua(renderer, pixels, i, j, k, l, flag);
    }

    private final native void CA(long handle, int pixels[]);

    NativeChannel(NativeRenderer renderer, int palette[], byte pixels[], byte alpha[], int i, int j, int k, int l) {
	ma(renderer, palette, pixels, alpha, i, j, k, l);
    }

    NativeChannel(NativeRenderer renderer, int i, int j, int k, int l, boolean flag) {
	h(renderer, i, j, k, l, flag);
    }

    long nativeid;

}
