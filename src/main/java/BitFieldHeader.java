final class BitFieldHeader {
   int baseIndex;
   int[] secondaryValues;
   int[] primaryValues;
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

      this.primaryValues = new int[this.entryCount];
      this.secondaryValues = new int[this.entryCount];

      for(int i = 0; i < this.entryCount; ++i) {
         BitReader.readBits(8);
         this.primaryValues[i] = BitReader.readBits(8);
         this.secondaryValues[i] = BitReader.readBits(8);
      }

   }
}
