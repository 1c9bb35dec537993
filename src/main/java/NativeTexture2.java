/**
 * Holds a native handle set up by aa from a renderer and an id; finalize passes the object to
 * NativeCleaner only when nativeid is non-zero, and destroy, refresh and w are native.
 */
final class NativeTexture2 extends Surface implements Drawable {
   long nativeid;

   final native void destroy();

   public final native void w(boolean enabled);

   final native void refresh();

   protected final void finalize() {
      if(this.nativeid != 0L) {
         NativeCleaner.release(this, 0);
      }

   }

   private final native void aa(NativeRenderer renderer, int id);

   NativeTexture2(NativeRenderer renderer, int id) {
      this.aa(renderer, id);
   }
}
