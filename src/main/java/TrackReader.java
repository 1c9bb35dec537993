final class TrackReader {

   int weights[];
   private int[] offsets;
   private int[] values;
   // number of data bytes that follow each status byte from 0x80 to 0xFF
   private static byte[] opcodeTable = new byte[]{
      2, 2, 2, 2, 2, 2, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2,
      1, 1, 1, 1, 1, 1, 1, 1,
      1, 1, 1, 1, 1, 1, 1, 1,
      1, 1, 1, 1, 1, 1, 1, 1,
      1, 1, 1, 1, 1, 1, 1, 1,
      2, 2, 2, 2, 2, 2, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2,
      0, 1, 2, 1, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0
   };
   int frameCount;
   private int[] frameIndex;
   private long basePosition;
   private int scale;
   private ByteStream stream = new ByteStream(null);

   public TrackReader() {
   }

   TrackReader(byte[] data) {
      this.load(data);
   }

   final void load(byte[] data) {
      this.stream.bytes = data;
      this.stream.position = 10;
      int trackCount = this.stream.readUnsignedShort(false);
      this.frameCount = this.stream.readUnsignedShort(false);
      this.scale = 500000;
      this.frameIndex = new int[trackCount];
      int track = 0;

      while(track < trackCount) {
         int chunkId = this.stream.readInt(-25525);
         int chunkLength = this.stream.readInt(-25525);
         // track chunk id
         if(chunkId == 1297379947) {
            this.frameIndex[track] = this.stream.position;
            ++track;
         }

         this.stream.position += chunkLength;
      }

      this.basePosition = 0L;
      this.values = new int[trackCount];

      for(int copy = 0; copy < trackCount; ++copy) {
         this.values[copy] = this.frameIndex[copy];
      }

      this.weights = new int[trackCount];
      this.offsets = new int[trackCount];
   }

   final long getPosition(int ticks) {
      return this.basePosition + (long)ticks * (long)this.scale;
   }

   final void setBase(long base) {
      this.basePosition = base;
      int length = this.values.length;

      for(int track = 0; track < length; ++track) {
         this.weights[track] = 0;
         this.offsets[track] = 0;
         this.stream.position = this.frameIndex[track];
         this.accumulate(track);
         this.values[track] = this.stream.position;
      }

   }

   final void advanceTrack(int track) {
      this.values[track] = this.stream.position;
   }

   final void markTrack(int track) {
      this.stream.position = this.values[track];
   }

   final boolean hasData() {
      return this.stream.bytes != null;
   }

   final boolean isFinished() {
      int length = this.values.length;

      for(int track = 0; track < length; ++track) {
         if(this.values[track] >= 0) {
            return false;
         }
      }

      return true;
   }

   final int getCount() {
      return this.values.length;
   }

   final void accumulate(int track) {
      int delta = this.stream.readVarInt(-1964429721);
      this.weights[track] += delta;
   }

   final int findMinIndex() {
      int length = this.values.length;
      int best = -1;
      int lowest = Integer.MAX_VALUE;

      for(int track = 0; track < length; ++track) {
         if(this.values[track] >= 0 && this.weights[track] < lowest) {
            best = track;
            lowest = this.weights[track];
         }
      }

      return best;
   }

   final void reset() {
      this.stream.position = -1;
   }

   final int decode(int track) {
      return this.readOp(track);
   }

   private final int readOp(int track) {
      int current = this.stream.bytes[this.stream.position];
      int status;
      if(current < 0) {
         status = current & 255;
         this.offsets[track] = status;
         ++this.stream.position;
      } else {
         status = this.offsets[track];
      }

      if(status != 240 && status != 247) {
         return this.decodeOpcode(track, status);
      } else {
         int length = this.stream.readVarInt(-1964429721);
         if(status == 247 && length > 0) {
            int next = this.stream.bytes[this.stream.position] & 255;
            if(next >= 241 && next <= 243 || next == 246 || next == 248 || next >= 250 && next <= 252 || next == 254) {
               ++this.stream.position;
               this.offsets[track] = next;
               return this.decodeOpcode(track, next);
            }
         }

         this.stream.position += length;
         return 0;
      }
   }

   private final int decodeOpcode(int track, int status) {
      if(status == 255) {
         int type = this.stream.readUnsignedByte((byte)10);
         int length = this.stream.readVarInt(-1964429721);
         if(type == 47) {
            this.stream.position += length;
            return 1;
         } else if(type == 81) {
            int tempo = this.stream.readMedium(127);
            length -= 3;
            int ticks = this.weights[track];
            this.basePosition += (long)ticks * (long)(this.scale - tempo);
            this.scale = tempo;
            this.stream.position += length;
            return 2;
         } else {
            this.stream.position += length;
            return 3;
         }
      } else {
         int extra = opcodeTable[status - 128];
         if(extra >= 1) {
            status |= this.stream.readUnsignedByte((byte)10) << 8;
         }

         if(extra >= 2) {
            status |= this.stream.readUnsignedByte((byte)10) << 16;
         }

         return status;
      }
   }

   final void release() {
      this.stream.bytes = null;
      this.frameIndex = null;
      this.values = null;
      this.weights = null;
      this.offsets = null;
   }

   public static void clearTable() {
      opcodeTable = null;
   }

}
