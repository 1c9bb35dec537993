/**
 * Drives a native drawing object through the nativeid handle. Each non-native method passes that
 * handle and its own arguments to a private native method, so the drawing state lives on the
 * native side rather than in Java fields. The constructor calls the native la before any other
 * call can run. duplicate makes a fresh instance and asks native code to copy this one's state
 * into it, and finalize hands any instance with a nonzero handle to NativeCleaner.
 */
final class NativeRaster extends DrawBuffer implements Drawable {

   /**
    * Native handle passed as the first argument of every native call; finalize treats zero as
    * having nothing to release.
    */
   long nativeid;

   NativeRaster() {
      this.la();
   }

   private final native void la();

   /**
    * Shares the name w with the private native overload that takes a palette; this one forwards a
    * boolean to AA instead.
    */
   public final void w(boolean enabled) {
      this.AA(this.nativeid, enabled);
   }

   private final native void AA(long id, boolean enabled);

   final void setOffset(int value) {
      this.m(this.nativeid, value);
   }

   private final native void m(long id, int value);

   final void fillRect(int x, int y, int width, int height, int color, int alpha) {
      this.P(this.nativeid, x, y, width, height, color, alpha);
   }

   private final native void P(long id, int x, int y, int width, int height, int color, int alpha);

   final void drawPixel(int x, int y, int color) {
      this.a(this.nativeid, x, y, color);
   }

   private final native void a(long id, int x, int y, int color);

   final void rotateZ(int angle) {
      this.t(this.nativeid, angle);
   }

   private final native void t(long id, int angle);

   final void rotateY(int angle) {
      this.VA(this.nativeid, angle);
   }

   private final native void VA(long id, int angle);

   final void transformPoint(int x, int y, int z, int[] out) {
      this.va(this.nativeid, x, y, z, out);
   }

   private final native void va(long id, int x, int y, int z, int[] out);

   final void copyRows(int x, int y, int length, int[] pixels) {
      this.b(this.nativeid, x, y, length, pixels);
   }

   private final native void b(long id, int x, int y, int length, int[] pixels);

   final void fillRows(int x, int y, int length, int[] pixels) {
      this.XA(this.nativeid, x, y, length, pixels);
   }

   private final native void XA(long id, int x, int y, int length, int[] pixels);

   final void rotateX(int angle) {
      this.J(this.nativeid, angle);
   }

   private final native void J(long id, int angle);

   final void setShade(int value) {
      this.NA(this.nativeid, value);
   }

   private final native void NA(long id, int value);

   final void clear() {
      this.u(this.nativeid);
   }

   /**
    * Only a nonzero handle reaches NativeCleaner, so an instance whose handle is still zero is
    * left alone.
    */
   protected final void finalize() {
      if(this.nativeid != 0L) {
         NativeCleaner.release(this, 0);
      }

   }

   private final native void u(long id);

   final void translate(int x, int y, int z) {
      this.FA(this.nativeid, x, y, z);
   }

   private final native void FA(long id, int x, int y, int z);

   final void setMode(int value) {
      this.za(this.nativeid, value);
   }

   private final native void za(long id, int value);

   final void setColor(int[] palette) {
      this.w(this.nativeid, palette);
   }

   private final native void w(long id, int[] palette);

   /**
    * The copy gets its own native object from the constructor first, and copyFrom then fills it
    * from this one.
    */
   final DrawBuffer duplicate() {
      NativeRaster copy = new NativeRaster();
      copy.copyFrom(this);
      return copy;
   }

   /**
    * The cast means source must be a NativeRaster; any other DrawBuffer subclass throws
    * ClassCastException here.
    */
   final void copyFrom(DrawBuffer source) {
      this.l(this.nativeid, ((NativeRaster)source).nativeid);
   }

   private final native void l(long id, long sourceId);
}
