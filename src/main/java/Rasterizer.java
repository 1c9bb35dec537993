/**
 * Wraps a native rasterizer handle and forwards each public drawing or query call to a private
 * native method, passing that handle and the handles of the objects involved. Model, DrawBuffer
 * and HeightMap arguments are cast to NativeVoice, NativeRaster and SceneTile to reach their
 * nativeid, so any other implementation fails with ClassCastException. bindThread records the
 * calling thread before binding natively, and reset clears it before releasing. derive hands out
 * reused model objects for types 1 to 5 and a new one for any other type.
 */
final class Rasterizer implements Drawable {

    /**
     * Passed first to every native call; finalize releases it only when nonzero.
     */
    long nativeid;
    private NativeRenderer context;
    Runnable renderThread;

    /**
     * One copy and one spare per type 1 to 5, all created in the constructor and handed out again
     * by derive.
     */
    private NativeVoice spareType5;
    private NativeVoice spareType4;
    private NativeVoice copyType2;
    private NativeVoice spareType2;
    private NativeVoice spareType3;
    private NativeVoice copyType3;
    private NativeVoice copyType1;
    private NativeVoice copyType5;
    private NativeVoice copyType4;
    private NativeVoice spareType1;

    public final void w(boolean enabled) {
        // Forwards the flag with the handle to the native E.
        this.E(this.nativeid, enabled);
    }

    private final native boolean n(long handle, long model, int x, int y, long buffer, boolean flag, int level);

    final void bindThread() {
        // The thread is stored before the native bind runs through bindNative.
        this.renderThread = Thread.currentThread();
        this.bindNative();
    }

    private final native void UA(long handle, long model, long buffer, int[] values, int offset);

    final void fillTriangle(Geometry geometry, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        this.na(this.nativeid, geometry, x1, y1, x2, y2, x3, y3, color);
    }

    protected final void finalize() {
        // A zero handle is never released; a nonzero one goes to NativeCleaner with 0.
        if (this.nativeid != 0L) {
            NativeCleaner.release(this, 0);
        }
    }

    private final native void Z(long handle, long source, int x, int y, int level);

    private final native void r(long handle, long model, long other, int x, int y, int depth, boolean flag);

    private final native void HA(long handle, Geometry geometry, int width, int height);

    private final native boolean R(long handle, long model, int x, int y, long buffer, boolean flag);

    private final native void ta(long handle, long source, int x, int y, int width, int height, int dx, int dy, int level, boolean[][] mask);

    private final void bindNative() {
        this.M(this.nativeid);
    }

    private final native void W(long handle);

    private final native void O(long handle, Geometry geometry, int[] positions, int[] tints, int[] scales, short[] rotations, int count);

    final void render(Model model, DrawBuffer buffer, int[] values, int offset) {
        this.UA(this.nativeid, ((NativeVoice) model).nativeid, ((NativeRaster) buffer).nativeid, values, offset);
    }

    final void addClippedTile(HeightMap source, int x, int y, int level) {
        this.Z(this.nativeid, ((SceneTile) source).nativeid, x, y, level);
    }

    /**
     * All ten reusable voices are created from the context before the native setup receives the
     * handle, the context and the size.
     */
    Rasterizer(NativeRenderer context, int width, int height) {
        this.context = context;
        this.copyType1 = new NativeVoice(this.context);
        this.copyType2 = new NativeVoice(this.context);
        this.copyType3 = new NativeVoice(this.context);
        this.copyType4 = new NativeVoice(this.context);
        this.copyType5 = new NativeVoice(this.context);
        this.spareType1 = new NativeVoice(this.context);
        this.spareType2 = new NativeVoice(this.context);
        this.spareType3 = new NativeVoice(this.context);
        this.spareType4 = new NativeVoice(this.context);
        this.spareType5 = new NativeVoice(this.context);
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

    private final native void f(long handle, long model, long buffer, int[] values, int depth, int mode);

    private final native void H(long handle, long source, int x, int y);

    final void reset() {
        // The thread reference is dropped before the native release through releaseNative.
        this.renderThread = null;
        this.releaseNative();
    }

    final boolean testRegion(Model model, int x, int y, DrawBuffer buffer, boolean flag) {
        // Returns the native result unchanged; testRegionAt differs only in also passing a level.
        return this.R(this.nativeid, ((NativeVoice) model).nativeid, x, y, ((NativeRaster) buffer).nativeid, flag);
    }

    final void drawIndexed(Geometry geometry, int[] positions, int[] tints, int[] scales, short[] rotations, int count) {
        this.O(this.nativeid, geometry, positions, tints, scales, rotations, count);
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

    /**
     * For types 1 to 5 the same pair is used on every call, e.g. each type 3 call returns
     * copyType3 again and passes it to ZA again. Any other type gets a fresh NativeVoice used as
     * both copy and spare. The fourth ZA argument is false only for type 0.
     */
    final Model derive(NativeVoice parent, byte type, int flags, boolean shareGeometry) {
        NativeVoice copy;
        NativeVoice spare;
        if (type == 1) {
            spare = this.spareType1;
            copy = this.copyType1;
        } else if (type == 2) {
            spare = this.spareType2;
            copy = this.copyType2;
        } else if (type == 3) {
            spare = this.spareType3;
            copy = this.copyType3;
        } else if (type == 4) {
            spare = this.spareType4;
            copy = this.copyType4;
        } else if (type == 5) {
            spare = this.spareType5;
            copy = this.copyType5;
        } else {
            spare = new NativeVoice(this.context);
            copy = spare;
        }
        parent.ZA(copy, spare, flags, type != 0, shareGeometry);
        // Set after ZA, so the returned copy's tracks and effects always equal the parent's.
        copy.tracks = parent.tracks;
        copy.effects = parent.effects;
        return copy;
    }

    final void renderBatch(Model model, DrawBuffer buffer, int[] values, int depth, int mode) {
        this.f(this.nativeid, ((NativeVoice) model).nativeid, ((NativeRaster) buffer).nativeid, values, depth, mode);
    }

    private final void releaseNative() {
        this.W(this.nativeid);
    }

}
