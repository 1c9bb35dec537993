final class SpriteSpan extends ResourceBase {
   byte[] rowPixels;
   short[] rowOffsets;

   SpriteSpan(short[] locIds, byte[] shapeRotations) {
      this.rowOffsets = locIds;
      this.rowPixels = shapeRotations;
   }
}
