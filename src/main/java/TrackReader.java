/**
 * Reads a Standard MIDI File held in one byte array and steps through its tracks in time order.
 * load records where each track chunk starts, and setBase rewinds every track and reads its first
 * delta time. Because all tracks share one ByteStream, a caller switches tracks with
 * restorePosition, reads events with decode and accumulate, then stores the cursor back with
 * savePosition. findMinIndex picks the track whose next event is earliest; endTrack sets the
 * cursor to -1, which savePosition stores, so isFinished turns true once every track has been
 * ended. Tempo changes fold into basePosition so getPosition stays continuous.
 */
final class TrackReader {

   /**
    * Tick time of each track's next event, the sum of the delta times accumulate has read since
    * setBase.
    */
   int trackTicks[];
   /**
    * Last status byte seen on each track, reused when an event omits its status byte.
    */
   private int[] runningStatus;
   /**
    * Saved cursor of each track; a negative value marks the track as finished.
    */
   private int[] trackPositions;
   // number of data bytes that follow each status byte from 0x80 to 0xFF
   private static byte[] dataLengths = new byte[]{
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
   int division;
   private int[] trackStarts;
   /**
    * Offset added to ticks × tempo in getPosition; tempo changes shift it so earlier times keep
    * their value.
    */
   private long basePosition;
   /**
    * Microseconds per quarter note; 500000 is the standard default until a tempo event arrives.
    */
   private int tempo;
   private ByteStream stream = new ByteStream(null);

   public TrackReader() {
   }

   TrackReader(byte[] data) {
      this.load(data);
   }

   final void load(byte[] data) {
      this.stream.bytes = data;
      // Skips the header's four-byte chunk id, four-byte length and two-byte format, landing on
      // the track count.
      this.stream.position = 10;
      int trackCount = this.stream.readUnsignedShort(false);
      this.division = this.stream.readUnsignedShort(false);
      this.tempo = 500000;
      this.trackStarts = new int[trackCount];
      int track = 0;

      while(track < trackCount) {
         int chunkId = this.stream.readInt(-25525);
         int chunkLength = this.stream.readInt(-25525);
         // track chunk id
         if(chunkId == 1297379947) {
            this.trackStarts[track] = this.stream.position;
            ++track;
         }

         // Every chunk, track or not, is skipped by its declared length; only track chunks count
         // toward trackCount.
         this.stream.position += chunkLength;
      }

      this.basePosition = 0L;
      this.trackPositions = new int[trackCount];

      for(int i = 0; i < trackCount; ++i) {
         this.trackPositions[i] = this.trackStarts[i];
      }

      this.trackTicks = new int[trackCount];
      this.runningStatus = new int[trackCount];
   }

   final long getPosition(int ticks) {
      // Result is in units of ticks × microseconds per quarter note and is not divided by division
      // here.
      return this.basePosition + (long)ticks * this.tempo;
   }

   final void setBase(long base) {
      this.basePosition = base;
      int length = this.trackPositions.length;

      for(int track = 0; track < length; ++track) {
         this.trackTicks[track] = 0;
         this.runningStatus[track] = 0;
         this.stream.position = this.trackStarts[track];
         // Reads each track's first delta time so trackTicks holds the time of its first event.
         this.accumulate(track);
         this.trackPositions[track] = this.stream.position;
      }

   }

   final void savePosition(int track) {
      this.trackPositions[track] = this.stream.position;
   }

   final void restorePosition(int track) {
      this.stream.position = this.trackPositions[track];
   }

   final boolean hasData() {
      return this.stream.bytes != null;
   }

   final boolean isFinished() {
      int length = this.trackPositions.length;

      for(int track = 0; track < length; ++track) {
         if(this.trackPositions[track] >= 0) {
            return false;
         }
      }

      return true;
   }

   final int getCount() {
      return this.trackPositions.length;
   }

   final void accumulate(int track) {
      int delta = this.stream.readVarInt(-1964429721);
      this.trackTicks[track] += delta;
   }

   final int findMinIndex() {
      int length = this.trackPositions.length;
      int best = -1;
      int lowest = Integer.MAX_VALUE;

      for(int track = 0; track < length; ++track) {
         // Strict < lets the lowest track index win a tie; -1 is returned when every track is
         // finished.
         if(this.trackPositions[track] >= 0 && this.trackTicks[track] < lowest) {
            best = track;
            lowest = this.trackTicks[track];
         }
      }

      return best;
   }

   final void endTrack() {
      this.stream.position = -1;
   }

   final int decode(int track) {
      return this.readOp(track);
   }

   private final int readOp(int track) {
      int current = this.stream.bytes[this.stream.position];
      int status;
      // A signed byte below zero has its high bit set and is a new status byte; otherwise it is
      // data under running status and is left unread.
      if(current < 0) {
         status = current & 255;
         this.runningStatus[track] = status;
         ++this.stream.position;
      } else {
         status = this.runningStatus[track];
      }

      if(status != 240 && status != 247) {
         return this.decodeOpcode(track, status);
      } else {
         int length = this.stream.readVarInt(-1964429721);
         if(status == 247 && length > 0) {
            int next = this.stream.bytes[this.stream.position] & 255;
            // These are system common and real-time statuses; a 0xF7 block that starts with one is
            // decoded as that event rather than skipped.
            if(next >= 241 && next <= 243 || next == 246 || next == 248 || next >= 250 && next <= 252 || next == 254) {
               ++this.stream.position;
               this.runningStatus[track] = next;
               return this.decodeOpcode(track, next);
            }
         }

         // Any other sysex block is skipped whole and reported as 0.
         this.stream.position += length;
         return 0;
      }
   }

   private final int decodeOpcode(int track, int status) {
      if(status == 255) {
         int type = this.stream.readUnsignedByte((byte)10);
         int length = this.stream.readVarInt(-1964429721);
         // Meta type 47 ends the track and returns 1, 81 sets the tempo and returns 2, and any
         // other meta event is skipped with 3.
         if(type == 47) {
            this.stream.position += length;
            return 1;
         } else if(type == 81) {
            int newTempo = this.stream.readMedium(127);
            // The three tempo bytes are already read, so only the rest of the declared length is
            // skipped.
            length -= 3;
            int ticks = this.trackTicks[track];
            // Keeps getPosition continuous at the change: at tick 100, going from 500000 to 250000
            // adds 25000000 to the base, so both tempos give 50000000 there.
            this.basePosition += (long)ticks * (this.tempo - newTempo);
            this.tempo = newTempo;
            this.stream.position += length;
            return 2;
         } else {
            this.stream.position += length;
            return 3;
         }
      } else {
         // Packs status and its data bytes into one int: 0x90 with 60 and 100 gives 144 | 60 << 8
         // | 100 << 16 = 6569104, and a status of 128 or more keeps such results apart from codes
         // 0 to 3.
         int extra = dataLengths[status - 128];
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
      // Clearing bytes makes hasData return false, and load must run again before calls that use
      // the track arrays.
      this.stream.bytes = null;
      this.trackStarts = null;
      this.trackPositions = null;
      this.trackTicks = null;
      this.runningStatus = null;
   }

   public static void clearTable() {
      // Once cleared, decoding any channel event throws, since decodeOpcode indexes this table.
      dataLengths = null;
   }

}
