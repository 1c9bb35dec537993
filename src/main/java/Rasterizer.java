final class Rasterizer implements Drawable {

    long nativeid;
    private NativeRenderer context;
    Runnable renderThread;

    private NativeVoice bufferAlpha;
    private NativeVoice bufferBack;
    private NativeVoice bufferColor;
    private NativeVoice bufferDepth;
    private NativeVoice bufferFront;
    private NativeVoice bufferLeft;
    private NativeVoice bufferMain;
    private NativeVoice bufferMask;
    private NativeVoice bufferNormal;
    private NativeVoice bufferRight;

    public final void w(boolean enabled) {
        this.E(this.nativeid, enabled);
    }

    private final native boolean n(long handle, long model, int x, int y, long buffer, boolean flag, int level);

    final void bindThread() {
        this.renderThread = Thread.currentThread();
        this.dispose();
    }

    private final native void UA(long handle, long model, long buffer, int[] values, int offset);

    final void drawQuad(Geometry geometry, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        this.na(this.nativeid, geometry, x1, y1, x2, y2, x3, y3, color);
    }

    protected final void finalize() {
        if (this.nativeid != 0L) {
            NativeCleaner.release(this, 0);
        }
    }

    private final native void Z(long handle, long source, int x, int y, int alpha);

    private final native void r(long handle, long model, long other, int x, int y, int depth, boolean flag);

    private final native void HA(long handle, Geometry geometry, int width, int height);

    private final native boolean R(long handle, long model, int x, int y, long buffer, boolean flag);

    private final native void ta(long handle, long source, int x, int y, int width, int height, int dx, int dy, int level, boolean[][] mask);

    private final void dispose() {
        this.M(this.nativeid);
    }

    private final native void W(long handle);

    private final native void O(long handle, Geometry geometry, int[] xs, int[] ys, int[] zs, short[] indices, int count);

    final void render(Model model, DrawBuffer buffer, int[] values, int offset) {
        this.UA(this.nativeid, ((NativeVoice) model).nativeid, ((NativeRaster) buffer).nativeid, values, offset);
    }

    final void addClippedTile(HeightMap source, int x, int y, int alpha) {
        this.Z(this.nativeid, ((SceneTile) source).nativeid, x, y, alpha);
    }

    Rasterizer(NativeRenderer context, int width, int height) {
        this.context = context;
        this.bufferMain = new NativeVoice(this.context);
        this.bufferColor = new NativeVoice(this.context);
        this.bufferLeft = new NativeVoice(this.context);
        this.bufferNormal = new NativeVoice(this.context);
        this.bufferMask = new NativeVoice(this.context);
        this.bufferRight = new NativeVoice(this.context);
        this.bufferDepth = new NativeVoice(this.context);
        this.bufferFront = new NativeVoice(this.context);
        this.bufferBack = new NativeVoice(this.context);
        this.bufferAlpha = new NativeVoice(this.context);
        this.HA(this.nativeid, this.context, width, height);
    }

    final void addTile(HeightMap source, int x, int y) {
        this.H(this.nativeid, ((SceneTile) source).nativeid, x, y);
    }

    final void fetchState(Model model, int[] values, DrawBuffer buffer) {
        this.e(this.nativeid, ((NativeVoice) model).nativeid, values, ((NativeRaster) buffer).nativeid);
    }

    private final native void na(long handle, Geometry geometry, int x1, int y1, int x2, int y2, int x3, int y3, int
            color);

    private final native void e(long handle, long model, int[] values, long buffer);

    private final native void M(long handle);

    private final native void f(long handle, long model, long buffer, int[] values, int start, int count);

    private final native void H(long handle, long source, int x, int y);

    final void reset() {
        this.renderThread = null;
        this.releaseNative();
    }

    final boolean testRegion(Model model, int x, int y, DrawBuffer buffer, boolean flag) {
        return this.R(this.nativeid, ((NativeVoice) model).nativeid, x, y, ((NativeRaster) buffer).nativeid, flag);
    }

    final void drawIndexed(Geometry geometry, int[] xs, int[] ys, int[] zs, short[] indices, int count) {
        this.O(this.nativeid, geometry, xs, ys, zs, indices, count);
    }

    final void composite(Model model, Model other, int x, int y, int depth, boolean flag) {
        this.r(this.nativeid, ((NativeVoice) model).nativeid, ((NativeVoice) other).nativeid, x, y, depth, flag);
    }

    private final native void E(long handle, boolean enabled);

    final boolean testRegionAt(Model model, int x, int y, DrawBuffer buffer, boolean flag, int level) {
        return this.n(this.nativeid, ((NativeVoice) model).nativeid, x, y, ((NativeRaster) buffer).nativeid, flag, level);
    }

    final void addMaskedTile(HeightMap source, int x, int y, int width, int height, int dx, int dy, int level, boolean[][] mask) {
        this.ta(this.nativeid, ((SceneTile) source).nativeid, x, y, width, height, dx, dy, level, mask);
    }

    final Model derive(NativeVoice parent, byte type, int extra, boolean flip) {
        NativeVoice m1;
        NativeVoice m0;
        if (type == 1) {
            m0 = this.bufferRight;
            m1 = this.bufferMain;
        } else if (type == 2) {
            m0 = this.bufferDepth;
            m1 = this.bufferColor;
        } else if (type == 3) {
            m0 = this.bufferFront;
            m1 = this.bufferLeft;
        } else if (type == 4) {
            m0 = this.bufferBack;
            m1 = this.bufferNormal;
        } else if (type == 5) {
            m0 = this.bufferAlpha;
            m1 = this.bufferMask;
        } else {
            m0 = new NativeVoice(this.context);
            m1 = m0;
        }
        parent.ZA(m1, m0, extra, type != 0, flip);
        m1.tracks = parent.tracks;
        m1.effects = parent.effects;
        return m1;
    }

    final void renderBatch(Model model, DrawBuffer buffer, int[] values, int start, int count) {
        this.f(this.nativeid, ((NativeVoice) model).nativeid, ((NativeRaster) buffer).nativeid, values, start, count);
    }

    private final void releaseNative() {
        this.W(this.nativeid);
    }

}
