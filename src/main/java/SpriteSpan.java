/**
 * Holds two arrays, locIds and locTypes, stored as the constructor receives them.
 */
final class SpriteSpan extends ResourceBase {
   byte[] locTypes;
   short[] locIds;

   SpriteSpan(short[] locIds, byte[] locTypes) {
      this.locIds = locIds;
      this.locTypes = locTypes;
   }
}
