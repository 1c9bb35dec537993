final class NativeRenderBridge implements VoiceRenderer {
   private long nativePointer = 0L;
   NativeChannel destination;
   NativeSurface2 source;

   private final native void X(long var1, long var3, long var5, int var7, int var8, int var9, int var10, int var11, int var12, boolean var13, boolean var14);

   private final native void Z(long var1, long var3, long var5, int var6, int var7, int var8, int var9, int var10, int var11, boolean var12, boolean var13);

   public final void renderMixed(int var1, int var2, int var3, int var4, int var5, int var6, boolean var7, boolean var8) {
      this.Z(this.nativePointer, this.destination.nativeid, this.source.nativeid, var1, var2, var3, var4, var5, var6, var7, var8);
   }

   public final void render(int var1, int var2, int var3, int var4, int var5, int var6, boolean var7, boolean var8) {
      this.X(this.nativePointer, this.destination.nativeid, this.source.nativeid, var1, var2, var3, var4, var5, var6, var7, var8);
   }

   NativeRenderBridge(NativeRenderer var1, NativeChannel var2, NativeSurface2 var3) {
      this.nativePointer = var1.nativeid;
      this.destination = var2;
      this.source = var3;
   }
}
