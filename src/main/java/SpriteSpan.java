final class SpriteSpan extends ResourceBase {
   byte[] rowPixels;
   short[] rowOffsets;

   SpriteSpan(short[] var1, byte[] var2) {
      this.rowOffsets = var1;
      this.rowPixels = var2;
   }
}
