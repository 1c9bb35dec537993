/**
 * Parses a header from the static BitReader in a fixed order: entryCount (a flagged 4-bit value
 * plus one, else 1), a 4-bit baseIndex only when entryCount exceeds one, then 8-bit floor and
 * residue indices per entry; the other bits are read and discarded.
 */
final class BitFieldHeader {
   int baseIndex;
   int[] residueIndices;
   int[] floorIndices;
   int entryCount;

   BitFieldHeader() {
      BitReader.readBits(16);
      this.entryCount = BitReader.readBit() != 0 ? BitReader.readBits(4) + 1 : 1;
      if (BitReader.readBit() != 0) {
         BitReader.readBits(8);
      }

      BitReader.readBits(2);
      if (this.entryCount > 1) {
         this.baseIndex = BitReader.readBits(4);
      }

      this.floorIndices = new int[this.entryCount];
      this.residueIndices = new int[this.entryCount];

      for(int i = 0; i < this.entryCount; ++i) {
         BitReader.readBits(8);
         this.floorIndices[i] = BitReader.readBits(8);
         this.residueIndices[i] = BitReader.readBits(8);
      }

   }
}
