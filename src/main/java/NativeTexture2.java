final class NativeTexture2 extends Surface implements Drawable {
   long nativeid;

   final native void destroy();

   public final native void w(boolean var1);

   final native void refresh();

   protected final void finalize() {
      if(this.nativeid != 0L) {
         NativeCleaner.release(this, 0);
      }

   }

   private final native void aa(NativeRenderer var1, int var2);

   NativeTexture2(NativeRenderer var1, int var2) {
      this.aa(var1, var2);
   }
}
