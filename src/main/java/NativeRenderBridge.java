/**
 * Binds a renderer's native id to a destination channel and a source surface. It forwards eight
 * drawing arguments, together with those three ids, to one of two native entry points. The
 * destination and source ids are read again at every call, so both fields must be non-null
 * whenever render or renderMixed runs.
 */
final class NativeRenderBridge implements VoiceRenderer {
   private long nativePointer = 0L;
   NativeChannel destination;
   NativeSurface2 source;

   private final native void X(long renderer, long destination, long source, int value1, int value2, int value3, int value4, int value5, int value6, boolean flag1, boolean flag2);

   private final native void Z(long renderer, long destination, long source, int value1, int value2, int value3, int value4, int value5, int value6, boolean flag1, boolean flag2);

   /**
    * Takes the same arguments as render but routes them to Z instead of X.
    */
   public final void renderMixed(int value1, int value2, int value3, int value4, int value5, int value6, boolean flag1, boolean flag2) {
      this.Z(this.nativePointer, this.destination.nativeid, this.source.nativeid, value1, value2, value3, value4, value5, value6, flag1, flag2);
   }

   public final void render(int value1, int value2, int value3, int value4, int value5, int value6, boolean flag1, boolean flag2) {
      this.X(this.nativePointer, this.destination.nativeid, this.source.nativeid, value1, value2, value3, value4, value5, value6, flag1, flag2);
   }

   NativeRenderBridge(NativeRenderer renderer, NativeChannel destination, NativeSurface2 source) {
      this.nativePointer = renderer.nativeid;
      this.destination = destination;
      this.source = source;
   }
}
