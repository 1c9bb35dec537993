/*
 * Wraps a native drawing surface tied to an AWT Canvas. The constructor and resize store the
 * canvas and size in fields before calling the native create or resizeSurface. The present
 * overloads take either a position alone or a rectangle array with a count and position, and they
 * may throw RenderException.
 */
import java.awt.Canvas;
import java.awt.Rectangle;

final class CanvasHandle extends ResourceBase implements Drawable {
    long nativeid;
    Canvas canvas;
    int width;
    int height;

    CanvasHandle(NativeRenderer renderer, Canvas canvas, int width, int height) {
        this.canvas = canvas;
        this.width = width;
        this.height = height;
        this.create(renderer, canvas, width, height);
    }

    private final native void create(NativeRenderer renderer, Canvas canvas, int width, int height);

    final native void present(int x, int y) throws RenderException;

    final native void present(Rectangle[] rectangles, int count, int x, int y) throws RenderException;

    final void resize(Canvas canvas, int width, int height) {
        this.canvas = canvas;
        this.width = width;
        this.height = height;
        this.resizeSurface(canvas, width, height);
    }

    private final native void resizeSurface(Canvas canvas, int width, int height);

    final native void destroy();

    public final native void w(boolean enabled);

    /**
     * Hands the object to NativeCleaner.release only when nativeid is non-zero.
     */
    protected final void finalize() {
        if (this.nativeid != 0L) {
            NativeCleaner.release(this, 0);
        }
    }
}
