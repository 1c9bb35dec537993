/**
 * Wraps a native handle set up by passing width and height to r; finalize passes the object to
 * NativeCleaner only when nativeid is non-zero, and w forwards its flag with nativeid to va.
 */
final class NativeSurface2 implements SurfaceBase, Drawable {
   long nativeid = 0L;

   protected final void finalize() {
      if(this.nativeid != 0L) {
         NativeCleaner.release(this, 0);
      }

   }

   public final void w(boolean enabled) {
      this.va(this.nativeid, enabled);
   }

   private final native void va(long id, boolean enabled);

   private final native void r(int width, int height);

   NativeSurface2(int width, int height) {
      this.r(width, height);
   }
}
