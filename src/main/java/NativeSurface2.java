final class NativeSurface2 implements SurfaceBase, Drawable {
   long nativeid = 0L;

   protected final void finalize() {
      if(this.nativeid != 0L) {
         NativeCleaner.release(this, 0);
      }

   }

   public final void w(boolean var1) {
      this.va(this.nativeid, var1);
   }

   private final native void va(long var1, boolean var3);

   private final native void r(int var1, int var2);

   NativeSurface2(int var1, int var2) {
      this.r(var1, var2);
   }
}
