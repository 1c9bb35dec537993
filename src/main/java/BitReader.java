/**
 * Decodes compressed audio resources into signed 8-bit PCM, one packet at a time, by inverse
 * transform, windowing and overlap-add. A shared setup file is parsed once into static tables:
 * block sizes, transform tables, codebooks, residue and mapping entries, and modes. load and
 * loadAt make sure those tables exist before they build an instance; if they don't, they request a
 * prefetch and return null. Each instance parses its header into a sample rate, length, loop
 * points and raw packets, and decodeAudio feeds these packets through decodeBlock. Every decode
 * shares one static bit cursor and one scratch buffer, so decodes run one at a time.
 */
final class BitReader extends ResourceBase {
   /**
    * Becomes true only at the very end of parseSetup, and releaseStatics clears it, so the next
    * ensureSetup parses the setup again.
    */
   private static boolean setupLoaded = false;
   private static byte[] bitData;
   /**
    * bytePos and bitPos form the shared read cursor into bitData. bitPos stays in 0..7 and counts
    * the bits already taken from the low end of the current byte.
    */
   private static int bytePos;
   private static int bitPos;
   /**
    * Both block sizes are powers of two, read from the setup as 4-bit exponents.
    */
   private static int shortBlockSize;
   private static int longBlockSize;
   /**
    * Scratch buffer of longBlockSize floats. After every block it swaps places with the instance's
    * previousBlock, so no new arrays are made per packet.
    */
   private static float[] blockBuffer;
   private static float[] shortTrigA;
   private static float[] shortTrigB;
   private static float[] shortTrigC;
   private static int[] shortBitReverse;
   private static float[] longTrigA;
   private static float[] longTrigB;
   private static float[] longTrigC;
   private static int[] longBitReverse;
   static Codebook[] codebooks;
   private static ResidueSetup[] residueSetups;
   private static ResidueDecoder[] residueDecoders;
   private static BitFieldHeader[] mappingHeaders;
   /**
    * Indexed by mode number: whether that mode uses the long block size, and which entry of
    * mappingHeaders it uses.
    */
   private static boolean[] modeBlockFlags;
   private static int[] modeMappings;
   private int sampleRate;
   private int bufferLength;
   /**
    * When the stream marks the sound as looped, the header stores loopEnd bit-complemented;
    * parseHeader restores it and sets looped.
    */
   private int loopStart;
   private int loopEnd;
   private boolean looped;
   private byte[][] packets;
   /**
    * Holds the last windowed block. Its second half is added into the next block's result.
    */
   private float[] previousBlock;
   private int previousBlockSize;
   /**
    * Number of samples, counted from previousBlock's midpoint, that the next result receives.
    */
   private int overlapLength;
   private boolean previousSilent;
   /**
    * decodeAudio allocates this on its first call and sets it back to null when it finishes. While
    * it is non-null, a decode is in progress and packetIndex and outputPos say where to resume.
    */
   private byte[] output;
   private int outputPos;
   private int packetIndex;

   /**
    * Reads bits least-significant first. When bitPos reaches 8, the shift adds one to bytePos and
    * the mask wraps bitPos to 0; for example bitPos 7 becomes byte+1 and bit 0.
    */
   static final int readBit() {
      int bit = bitData[bytePos] >> bitPos & 1;
      ++bitPos;
      bytePos += bitPos >> 3;
      bitPos &= 7;
      return bit;
   }

   /**
    * Returns null in two cases: the setup isn't available yet (a prefetch is requested first, so a
    * later call can succeed) or the file's data is absent.
    */
   static final BitReader loadAt(ResourceArchive archive, int fileId, int groupId) {
      if (!ensureSetup(archive)) {
         archive.prefetch(groupId, -16571, fileId);
         return null;
      } else {
         byte[] data = archive.getFileData(groupId, (byte)-73, fileId);
         return data == null ? null : new BitReader(data);
      }
   }

   /**
    * budget, when given, is a one-element count of output bytes still allowed. Each packet
    * subtracts the bytes it wrote. Once the count reaches zero, the method returns null and keeps
    * its state, so a later call resumes at the same packet. A null budget decodes everything in
    * one call. The finished record is returned only once.
    */
   final PackedRecord decodeAudio(int[] budget) {
      if (budget == null || budget[0] > 0) {
         if (this.output == null) {
            this.previousBlockSize = 0;
            this.previousBlock = new float[longBlockSize];
            this.output = new byte[this.bufferLength];
            this.outputPos = 0;
            this.packetIndex = 0;
         }

         while (this.packetIndex < this.packets.length) {
            if (budget != null && budget[0] <= 0) {
               return null;
            }

            float[] samples = this.decodeBlock(this.packetIndex);
            if (samples != null) {
               int pos = this.outputPos;
               int count = samples.length;
               // Samples past bufferLength are dropped, so output never grows beyond the length
               // given in the header.
               if (count > this.bufferLength - pos) {
                  count = this.bufferLength - pos;
               }

               for (int i = 0; i < count; ++i) {
                  // Maps the range -1..1 onto 0..256 around 128; for example 0.5 gives 192.
                  int sample = (int)(128.0F + samples[i] * 128.0F);
                  // clamp to the unsigned 8-bit range
                  if ((sample & -256) != 0) {
                     // Out-of-range values become 0 (negative input) or -1 (above 255). -1 minus
                     // 128 casts to the byte 127; for example 300 gives 127 and -5 gives -128.
                     sample = ~sample >> 31;
                  }

                  this.output[pos++] = (byte)(sample - 128);
               }

               if (budget != null) {
                  // Charges only the bytes this packet wrote.
                  budget[0] -= pos - this.outputPos;
               }

               this.outputPos = pos;
            }

            // A packet whose decodeBlock result is null is still consumed; the first packet always
            // gives null.
            ++this.packetIndex;
         }

         // Drops the working arrays. Because output is null again, a later call starts over from
         // the first packet.
         this.previousBlock = null;
         byte[] data = this.output;
         this.output = null;
         return new PackedRecord(this.sampleRate, data, this.loopStart, this.loopEnd, this.looped);
      } else {
         return null;
      }
   }

   /**
    * If the archive has no setup data yet, returns false and leaves setupLoaded false, so the next
    * call tries again.
    */
   private static final boolean ensureSetup(ResourceArchive archive) {
      if (!setupLoaded) {
         byte[] data = archive.getFileData(0, (byte)-89, 0);
         if (data == null) {
            return false;
         }

         parseSetup(data);
      }

      return true;
   }

   /**
    * Clears only the static tables and cursor. Existing instances keep their packets but need
    * ensureSetup to run again before they can decode.
    */
   public static void releaseStatics() {
      setupLoaded = false;
      bitData = null;
      codebooks = null;
      residueSetups = null;
      residueDecoders = null;
      mappingHeaders = null;
      modeBlockFlags = null;
      modeMappings = null;
      blockBuffer = null;
      shortTrigA = null;
      shortTrigB = null;
      shortTrigC = null;
      longTrigA = null;
      longTrigB = null;
      longTrigC = null;
      shortBitReverse = null;
      longBitReverse = null;
   }

   /**
    * Same contract as loadAt, but fetches the resource by a single id as group data.
    */
   static final BitReader load(ResourceArchive archive, int fileId) {
      if (!ensureSetup(archive)) {
         archive.prefetch(-12975, fileId);
         return null;
      } else {
         byte[] data = archive.getGroupData(fileId, (byte)82);
         return data == null ? null : new BitReader(data);
      }
   }

   /**
    * Bit 31 is the sign, bits 21-30 the exponent and the low 21 bits the mantissa. The value is
    * ±mantissa × 2^(exponent − 788); for example mantissa 1 with exponent 788 gives 1.0.
    */
   static final float unpackFloat(int packed) {
      int mantissa = packed & 2097151;
      int sign = packed & Integer.MIN_VALUE;
      int exponent = (packed & 2145386496) >> 21;
      if (sign != 0) {
         mantissa = -mantissa;
      }

      return (float)(mantissa * Math.pow(2.0D, exponent - 788));
   }

   /**
    * The read order here fixes the layout of the setup data. The tables are created in the same
    * sequence, and setupLoaded is set only once every step has finished.
    */
   private static final void parseSetup(byte[] data) {
      initBitReader(data, 0);
      // A 4-bit exponent; for example 8 gives a block size of 256.
      shortBlockSize = 1 << readBits(4);
      longBlockSize = 1 << readBits(4);
      blockBuffer = new float[longBlockSize];

      // build the transform tables for the short (pass 0) and long (pass 1) block sizes
      for (int pass = 0; pass < 2; ++pass) {
         int size = pass != 0 ? longBlockSize : shortBlockSize;
         int half = size >> 1;
         int quarter = size >> 2;
         int eighth = size >> 3;
         float[] trigA = new float[half];

         int i;
         // trigA holds quarter-size cosine/sine pairs at angle 4πi/size, with the sine negated.
         // decodeBlock uses them in the rotation and butterfly stages.
         for (i = 0; i < quarter; ++i) {
            trigA[2 * i] = (float)Math.cos(4.0D * i * Math.PI / size);
            trigA[2 * i + 1] = -((float)Math.sin(4.0D * i * Math.PI / size));
         }

         float[] trigB = new float[half];

         // trigB pairs sit at (2i+1)π/(2·size) and drive the final rotation of the inverse
         // transform.
         for (i = 0; i < quarter; ++i) {
            trigB[2 * i] = (float)Math.cos((2 * i + 1) * Math.PI / (2 * size));
            trigB[2 * i + 1] = (float)Math.sin((2 * i + 1) * Math.PI / (2 * size));
         }

         float[] trigC = new float[quarter];

         // trigC holds eighth-size pairs at (4i+2)π/size, with the sine negated, used in the
         // recombination stage.
         for (i = 0; i < eighth; ++i) {
            trigC[2 * i] = (float)Math.cos((4 * i + 2) * Math.PI / size);
            trigC[2 * i + 1] = -((float)Math.sin((4 * i + 2) * Math.PI / size));
         }

         int[] bitReverse = new int[eighth];
         int bits = NodeList.ilog(eighth - 1, 16);

         // decodeBlock uses this index table to choose which 8-float groups swap places.
         for (int j = 0; j < eighth; ++j) {
            bitReverse[j] = Lookup.entry(bits, (byte)-6, j);
         }

         if (pass != 0) {
            longTrigA = trigA;
            longTrigB = trigB;
            longTrigC = trigC;
            longBitReverse = bitReverse;
         } else {
            shortTrigA = trigA;
            shortTrigB = trigB;
            shortTrigC = trigC;
            shortBitReverse = bitReverse;
         }
      }

      // Every count below is stored minus one; for example 8 bits give 1..256 codebooks.
      int codebookCount = readBits(8) + 1;
      codebooks = new Codebook[codebookCount];

      for (int i = 0; i < codebookCount; ++i) {
         codebooks[i] = new Codebook();
      }

      // These 16-bit values are read only to move the cursor past them.
      int skippedCount = readBits(6) + 1;

      for (int i = 0; i < skippedCount; ++i) {
         readBits(16);
      }

      int setupCount = readBits(6) + 1;
      residueSetups = new ResidueSetup[setupCount];

      for (int i = 0; i < setupCount; ++i) {
         residueSetups[i] = new ResidueSetup();
      }

      int decoderCount = readBits(6) + 1;
      residueDecoders = new ResidueDecoder[decoderCount];

      for (int i = 0; i < decoderCount; ++i) {
         residueDecoders[i] = new ResidueDecoder();
      }

      int headerCount = readBits(6) + 1;
      mappingHeaders = new BitFieldHeader[headerCount];

      for (int i = 0; i < headerCount; ++i) {
         mappingHeaders[i] = new BitFieldHeader();
      }

      int modeCount = readBits(6) + 1;
      modeBlockFlags = new boolean[modeCount];
      modeMappings = new int[modeCount];

      // Each mode holds a long-block flag, two 16-bit values that are discarded, and an 8-bit
      // mapping index.
      for (int i = 0; i < modeCount; ++i) {
         modeBlockFlags[i] = readBit() != 0;
         readBits(16);
         readBits(16);
         modeMappings[i] = readBits(8);
      }

      setupLoaded = true;
   }

   /**
    * Decodes one packet and returns the samples finished by overlapping it with the previous
    * block, or null when there is no previous block. Its state update at the end must run for
    * every packet, because the next call depends on it.
    */
   private final float[] decodeBlock(int index) {
      initBitReader(this.packets[index], 0);
      // The first bit of each packet is skipped.
      readBit();
      int mode = readBits(NodeList.ilog(modeMappings.length - 1, 16));
      boolean longBlock = modeBlockFlags[mode];
      int blockSize = longBlock ? longBlockSize : shortBlockSize;
      boolean previousLong = false;
      boolean nextLong = false;
      // Only long blocks carry flags for whether their neighbours are long; these flags shape the
      // window edges.
      if (longBlock) {
         previousLong = readBit() != 0;
         nextLong = readBit() != 0;
      }

      int half = blockSize >> 1;
      int leftStart;
      int leftEnd;
      int leftHalf;
      // A long block next to a short one narrows its left slope to the short half-size, centred on
      // its quarter point. For example, with long 2048 and short 256: leftStart 448, leftEnd 576,
      // leftHalf 128.
      if (longBlock && !previousLong) {
         leftStart = (blockSize >> 2) - (shortBlockSize >> 2);
         leftEnd = (blockSize >> 2) + (shortBlockSize >> 2);
         leftHalf = shortBlockSize >> 1;
      } else {
         leftStart = 0;
         leftEnd = half;
         leftHalf = blockSize >> 1;
      }

      int rightStart;
      int rightEnd;
      int rightHalf;
      // The right side works the same way; with the same sizes, rightStart is 1472 and rightEnd is
      // 1600.
      if (longBlock && !nextLong) {
         rightStart = blockSize - (blockSize >> 2) - (shortBlockSize >> 2);
         rightEnd = blockSize - (blockSize >> 2) + (shortBlockSize >> 2);
         rightHalf = shortBlockSize >> 1;
      } else {
         rightStart = half;
         rightEnd = blockSize;
         rightHalf = blockSize >> 1;
      }

      BitFieldHeader header = mappingHeaders[modeMappings[mode]];
      int baseIndex = header.baseIndex;
      int setupIndex = header.floorIndices[baseIndex];
      // The block counts as silent when readFloorValues returns false. Silent blocks skip the
      // transform and add nothing to the overlap.
      boolean silent = !residueSetups[setupIndex].readFloorValues();

      for (int i = 0; i < header.entryCount; ++i) {
         // Each listed residue decoder works on the first half of blockBuffer and is passed the
         // silent flag.
         residueDecoders[header.residueIndices[i]].decodeInto(blockBuffer, blockSize >> 1, silent);
      }

      if (!silent) {
         int floorIndex = header.floorIndices[header.baseIndex];
         residueSetups[floorIndex].decodeFloor(blockBuffer, blockSize >> 1);
      }

      if (silent) {
         // Only the upper half is zeroed. The overlap-add skips silent blocks, so the lower half
         // is never read.
         for (int i = blockSize >> 1; i < blockSize; ++i) {
            blockBuffer[i] = 0.0F;
         }
      } else {
         // inverse MDCT of the decoded spectrum, followed by windowing
         int quarter = blockSize >> 2;
         int eighth = blockSize >> 3;
         float[] buffer = blockBuffer;

         int i;
         for (i = 0; i < half; ++i) {
            // The spectrum is halved and then mirrored with a negated sign into the upper half,
            // which forms the input for the rotation stages.
            buffer[i] *= 0.5F;
         }

         for (i = half; i < blockSize; ++i) {
            buffer[i] = -buffer[blockSize - i - 1];
         }

         float[] trigA = longBlock ? longTrigA : shortTrigA;
         float[] trigB = longBlock ? longTrigB : shortTrigB;
         float[] trigC = longBlock ? longTrigC : shortTrigC;
         int[] bitReverse = longBlock ? longBitReverse : shortBitReverse;

         // First stage: rotates pairs taken from the two ends of the buffer by the trigA pairs,
         // and writes the results back into the upper end.
         for (i = 0; i < quarter; ++i) {
            float a = buffer[4 * i] - buffer[blockSize - 4 * i - 1];
            float b = buffer[4 * i + 2] - buffer[blockSize - 4 * i - 3];
            float cos = trigA[2 * i];
            float sin = trigA[2 * i + 1];
            buffer[blockSize - 4 * i - 1] = a * cos - b * sin;
            buffer[blockSize - 4 * i - 3] = a * sin + b * cos;
         }

         for (i = 0; i < eighth; ++i) {
            float a = buffer[half + 3 + 4 * i];
            float b = buffer[half + 1 + 4 * i];
            float c = buffer[4 * i + 3];
            float d = buffer[4 * i + 1];
            buffer[half + 3 + 4 * i] = a + c;
            buffer[half + 1 + 4 * i] = b + d;
            float cos = trigA[half - 4 - 4 * i];
            float sin = trigA[half - 3 - 4 * i];
            buffer[4 * i + 3] = (a - c) * cos - (b - d) * sin;
            buffer[4 * i + 1] = (b - d) * cos + (a - c) * sin;
         }

         int log = NodeList.ilog(blockSize - 1, 16);

         // Each pass i splits the buffer into 2<<i groups of span blockSize>>(i+2). It applies
         // sum/difference butterflies whose trigA stride, 8<<i, doubles with every pass.
         for (i = 0; i < log - 3; ++i) {
            int span = blockSize >> i + 2;
            int step = 8 << i;

            for (int group = 0; group < 2 << i; ++group) {
               int upper = blockSize - span * 2 * group;
               int lower = blockSize - span * (2 * group + 1);

               for (int j = 0; j < blockSize >> i + 4; ++j) {
                  int offset = 4 * j;
                  float a = buffer[upper - 1 - offset];
                  float b = buffer[upper - 3 - offset];
                  float c = buffer[lower - 1 - offset];
                  float d = buffer[lower - 3 - offset];
                  buffer[upper - 1 - offset] = a + c;
                  buffer[upper - 3 - offset] = b + d;
                  float cos = trigA[j * step];
                  float sin = trigA[j * step + 1];
                  buffer[lower - 1 - offset] = (a - c) * cos - (b - d) * sin;
                  buffer[lower - 3 - offset] = (b - d) * cos + (a - c) * sin;
               }
            }
         }

         // Swaps only when i < reversed, so each pair changes places once. The odd slots of each
         // 8-float group move together.
         for (i = 1; i < eighth - 1; ++i) {
            int reversed = bitReverse[i];
            if (i < reversed) {
               int first = 8 * i;
               int second = 8 * reversed;
               float temp = buffer[first + 1];
               buffer[first + 1] = buffer[second + 1];
               buffer[second + 1] = temp;
               temp = buffer[first + 3];
               buffer[first + 3] = buffer[second + 3];
               buffer[second + 3] = temp;
               temp = buffer[first + 5];
               buffer[first + 5] = buffer[second + 5];
               buffer[second + 5] = temp;
               temp = buffer[first + 7];
               buffer[first + 7] = buffer[second + 7];
               buffer[second + 7] = temp;
            }
         }

         // Keeps the odd-indexed values in the lower half.
         for (i = 0; i < half; ++i) {
            buffer[i] = buffer[2 * i + 1];
         }

         for (i = 0; i < eighth; ++i) {
            buffer[blockSize - 1 - 2 * i] = buffer[i * 4];
            buffer[blockSize - 2 - 2 * i] = buffer[4 * i + 1];
            buffer[blockSize - quarter - 1 - 2 * i] = buffer[4 * i + 2];
            buffer[blockSize - quarter - 2 - 2 * i] = buffer[4 * i + 3];
         }

         for (i = 0; i < eighth; ++i) {
            float cos = trigC[2 * i];
            float sin = trigC[2 * i + 1];
            float a = buffer[half + 2 * i];
            float b = buffer[half + 2 * i + 1];
            float c = buffer[blockSize - 2 - 2 * i];
            float d = buffer[blockSize - 1 - 2 * i];
            float mix = sin * (a - c) + cos * (b + d);
            buffer[half + 2 * i] = (a + c + mix) * 0.5F;
            buffer[blockSize - 2 - 2 * i] = (a + c - mix) * 0.5F;
            mix = sin * (b + d) - cos * (a - c);
            buffer[half + 2 * i + 1] = (b - d + mix) * 0.5F;
            buffer[blockSize - 1 - 2 * i] = (-b + d + mix) * 0.5F;
         }

         // Final rotation by trigB, writing one quarter from each end of the lower half.
         for (i = 0; i < quarter; ++i) {
            buffer[i] = buffer[2 * i + half] * trigB[2 * i] + buffer[2 * i + 1 + half] * trigB[2 * i + 1];
            buffer[half - 1 - i] = buffer[2 * i + half] * trigB[2 * i + 1] - buffer[2 * i + 1 + half] * trigB[2 * i];
         }

         // These four unfolding loops must run in this order, because each one reads values that
         // the loops before it have not yet overwritten. The result is the full time-domain block,
         // built from sign-flipped mirror copies.
         for (i = 0; i < quarter; ++i) {
            buffer[blockSize - quarter + i] = -buffer[i];
         }

         for (i = 0; i < quarter; ++i) {
            buffer[i] = buffer[quarter + i];
         }

         for (i = 0; i < quarter; ++i) {
            buffer[quarter + i] = -buffer[quarter - i - 1];
         }

         for (i = 0; i < quarter; ++i) {
            buffer[half + i] = buffer[blockSize - i - 1];
         }

         // Rising slope sin(π/2·sin²(θ)) over leftHalf samples. Samples below leftStart are left
         // as they are; the overlap-add starts reading at leftStart.
         for (i = leftStart; i < leftEnd; ++i) {
            float curve = (float)Math.sin((i - leftStart + 0.5D) / leftHalf * 0.5D * Math.PI);
            buffer[i] *= (float)Math.sin(1.5707963267948966D * curve * curve);
         }

         // The +π/2 phase turns the same curve into the falling slope over rightHalf samples.
         for (i = rightStart; i < rightEnd; ++i) {
            float curve = (float)Math.sin((i - rightStart + 0.5D) / rightHalf * 0.5D * Math.PI + 1.5707963267948966D);
            buffer[i] *= (float)Math.sin(1.5707963267948966D * curve * curve);
         }
      }

      // overlap-add with the previous block
      float[] result = null;
      if (this.previousBlockSize > 0) {
         // + binds tighter than >>, so the length is (previous + current)/4; for example 256 and
         // 2048 give 576.
         result = new float[this.previousBlockSize + blockSize >> 2];
         if (!this.previousSilent) {
            // Adds the previous block's samples starting at its midpoint, as many as overlapLength
            // set last time.
            for (int i = 0; i < this.overlapLength; ++i) {
               int source = (this.previousBlockSize >> 1) + i;
               result[i] += this.previousBlock[source];
            }
         }

         if (!silent) {
            for (int i = leftStart; i < blockSize >> 1; ++i) {
               // Lines up the current block's first-half samples, from leftStart on, with the end
               // of the result.
               result[result.length - (blockSize >> 1) + i] += blockBuffer[i];
            }
         }
      }

      // Swapping the arrays avoids a copy. previousBlock now holds this block, and blockBuffer
      // takes the old array as scratch.
      float[] swap = this.previousBlock;
      this.previousBlock = blockBuffer;
      blockBuffer = swap;
      this.previousBlockSize = blockSize;
      // For a long block followed by a long block this is the half-size, 1024 when the size is
      // 2048. A short next block gives 1600 − 1024 = 576.
      this.overlapLength = rightEnd - (blockSize >> 1);
      this.previousSilent = silent;
      return result;
   }

   /**
    * Reads least-significant bit first. It takes the rest of each byte while count covers it, then
    * the final partial bits. For example, with bitPos 5 and count 6, it takes 3 bits, then 3 more
    * from the next byte, leaving bitPos at 3. A count of 0 returns 0. The mask strips the sign
    * extension of the byte.
    */
   static final int readBits(int count) {
      int value = 0;
      int shift = 0;

      while (count >= 8 - bitPos) {
         int available = 8 - bitPos;
         byte current = bitData[bytePos];
         int limit = 1 << available;
         current >>= bitPos;
         value += (current & limit - 1) << shift;
         bitPos = 0;
         ++bytePos;
         shift += available;
         count -= available;
      }

      if (count > 0) {
         int current = bitData[bytePos];
         int limit = 1 << count;
         current >>= bitPos;
         value += (current & limit - 1) << shift;
         bitPos += count;
      }

      return value;
   }

   /**
    * Points the shared cursor at a new buffer. parseSetup and decodeBlock call it before they
    * read.
    */
   private static final void initBitReader(byte[] data, int offset) {
      bitData = data;
      bytePos = offset;
      bitPos = 0;
   }

   /**
    * Reads five ints, then the packets. Each packet's length is a run of unsigned bytes that are
    * added up until one is below 255; for example 255, 255, 10 gives 520.
    */
   private final void parseHeader(byte[] data) {
      ByteStream stream = new ByteStream(data);
      this.sampleRate = stream.readInt(-25525);
      this.bufferLength = stream.readInt(-25525);
      this.loopStart = stream.readInt(-25525);
      this.loopEnd = stream.readInt(-25525);
      if (this.loopEnd < 0) {
         // For example a stored -1001 becomes loopEnd 1000 with looped set.
         this.loopEnd = ~this.loopEnd;
         this.looped = true;
      }

      int packetCount = stream.readInt(-25525);
      this.packets = new byte[packetCount][];

      for (int i = 0; i < packetCount; ++i) {
         int length = 0;

         int part;
         do {
            part = stream.readUnsignedByte((byte)10);
            length += part;
         } while (part >= 255);

         byte[] packet = new byte[length];
         stream.readBytes(-120, 0, length, packet);
         this.packets[i] = packet;
      }

   }

   /**
    * Only parses the header; decoding waits for decodeAudio.
    */
   private BitReader(byte[] data) {
      this.parseHeader(data);
   }
}
