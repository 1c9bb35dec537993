/**
 * Holds a font built from source data and, in static state, sine and cosine lookup tables, an
 * ArrayPool and a shared HuffmanDecoder, all of which clearCaches can set to null. compareStrings
 * orders two strings in tiers: first by characters passed through CharMapper and CharTable while
 * ignoring case, then by the raw characters ignoring case, then by length, and last by exact
 * characters, with character differences ranked through CharWidth.orderOf. Any RuntimeException in
 * these methods is rethrown through ExceptionWrapper with a message that records the call and
 * which arguments were null.
 */
final class TextRenderer {

   FontData font;
   int pending;
   /**
    * Filled in the static block with 16384 entries covering one full turn, so index 4096 is a
    * quarter turn; null after clearCaches.
    */
   static float[] cosTable;
   static float[] sinTable;
   static ArrayPool mathCache;
   /**
    * Incremented once on each compareStrings call and never decremented in this class.
    */
   static int depth;
   int lastIndex = -1;
   int index;
   int extent;
   static HuffmanDecoder sharedState;
   public static int count;
   /**
    * Message fragments used when building the text of wrapped exceptions.
    */
   private static final String[] strings = new String[]{xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars(""))};


   static {
      sharedState = new HuffmanDecoder(122, -1);
      cosTable = new float[16384];
      sinTable = new float[16384];
      // This step is 2π divided by 16384, so angle 4096 gives sin 1 and cos about 0, and angle
      // 8192 is a half turn.
      double step = 3.834951969714103E-4D;

      for(int angle = 0; angle < 16384; ++angle) {
         sinTable[angle] = (float)Math.sin(angle * step);
         cosTable[angle] = (float)Math.cos(angle * step);
      }

      mathCache = new ArrayPool();
   }

   TextRenderer(SourceData data) {
      try {
         this.font = new SourceFontData(data, false);
      } catch (RuntimeException exception) {
         throw ExceptionWrapper.wrapError(exception, new StringBuffer(strings[1]).append(data != null?strings[2]:strings[0]).append(')').toString());
      }
   }

   public static void clearCaches(byte guard) {
      try {
         sinTable = null;
         int check = 35 % ((guard - 77) / 37);
         cosTable = null;
         mathCache = null;
         sharedState = null;
      } catch (RuntimeException exception) {
         throw ExceptionWrapper.wrapError(exception, new StringBuffer(strings[4]).append(guard).append(')').toString());
      }
   }

   static final int compareStrings(String right, byte guard, int mode, String left) {
      // The comments below trace the case where this flag is false; when it is set, several
      // branches take other paths.
      boolean alternate = client.controlFlag;

      try {
         ++depth;
         int leftLength = left.length();
         int rightLength = right.length();
         if(guard < 124) {
            sharedState = null;
         }

         int leftPos = 0;
         int rightPos = 0;
         char leftPending = 0;
         char rightPending = 0;

         // first pass: compare mapped characters, carrying expanded characters over to the next step
         while(leftLength > leftPos - leftPending || rightLength > rightPos - rightPending) {
            // A nonzero pending char makes position minus pending fall below the length, so a
            // string still counts as unfinished until its held-over expansion has been compared.
            int limit = leftPos - leftPending;
            int bound = leftLength;

            while(true) {
               // Left has run out while right still has characters, so left sorts first; the next
               // check is the mirror case.
               if(limit >= bound) {
                  return -1;
               }

               if(rightLength <= rightPos - rightPending) {
                  return 1;
               }

               char leftChar;
               if(leftPending != 0) {
                  leftChar = leftPending;
                  if(alternate) {
                     leftChar = left.charAt(leftPos++);
                  }
               } else {
                  leftChar = left.charAt(leftPos++);
               }

               char rightChar;
               if(rightPending == 0) {
                  rightChar = right.charAt(rightPos++);
                  if(alternate) {
                     rightChar = rightPending;
                  }
               } else {
                  rightChar = rightPending;
               }

               // An expansion char is held over and compared on the next step instead of a newly
               // read character, so one input char can count as two.
               leftPending = CharMapper.expansionOf(leftChar, (byte)-100);
               rightPending = CharMapper.expansionOf(rightChar, (byte)-113);
               char leftMapped = CharTable.normalize(mode, -88, leftChar);
               char rightMapped = CharTable.normalize(mode, -80, rightChar);
               // Equal mapped chars move on to the next pair, and a difference only in case also
               // moves on, so this pass ignores case.
               if(leftMapped == rightMapped) {
                  break;
               }

               limit = Character.toUpperCase(leftMapped);
               bound = Character.toUpperCase(rightMapped);
               if(!alternate) {
                  if(limit != bound) {
                     char leftLower = Character.toLowerCase(leftMapped);
                     char rightLower = Character.toLowerCase(rightMapped);
                     if(rightLower != leftLower) {
                        // Ranks by the lowercase mapped chars, so the sign follows CharWidth order
                        // rather than raw char codes.
                        return CharWidth.orderOf(mode, 24525, leftLower) - CharWidth.orderOf(mode, 24525, rightLower);
                     }
                  }

                  break;
               }
            }
         }

         // Reached only when the first pass finds no difference; the later tiers break the tie.
         int common = Math.min(leftLength, rightLength);
         int position = 0;
         boolean checkEnd = !alternate;

         // second pass: case-insensitive comparison, from the end when mode is 2
         while(true) {
            int selector;
            // checkEnd is true on entry and after each step; inside the common prefix it is
            // switched off so the compare below runs for every position up to common.
            if(checkEnd) {
               if(position < common) {
                  checkEnd = false;
                  continue;
               }

               // With the common range used up, the shorter string sorts first: "ab" against "abc"
               // gives 2 - 3 = -1.
               selector = leftLength - rightLength;
               if(!alternate) {
                  if(selector != 0) {
                     return selector;
                  }

                  // The last tier is exact and case-sensitive, so strings that differ only in case
                  // still get a nonzero order.
                  for(int exact = 0; exact < common; ++exact) {
                     char leftExact = left.charAt(exact);
                     char rightExact = right.charAt(exact);
                     if(leftExact != rightExact) {
                        return CharWidth.orderOf(mode, 24525, leftExact) - CharWidth.orderOf(mode, 24525, rightExact);
                     }
                  }

                  return 0;
               }
            } else {
               // ~mode equals -3 only when mode is 2, which compares from the last characters
               // backwards.
               selector = ~mode;
            }

            int rightIndex;
            int leftIndex;
            // For mode 2 with left length 3 and right length 5, position 0 compares left index 2
            // with right index 4.
            if(selector == -3) {
               rightIndex = rightLength - 1 - position;
               leftIndex = leftLength - 1 - position;
               if(alternate) {
                  rightIndex = position;
                  leftIndex = position;
               }
            } else {
               rightIndex = position;
               leftIndex = position;
            }

            char leftChar = left.charAt(leftIndex);
            char rightChar = right.charAt(rightIndex);
            if(rightChar != leftChar && Character.toUpperCase(leftChar) != Character.toUpperCase(rightChar)) {
               char leftLower = Character.toLowerCase(leftChar);
               char rightLower = Character.toLowerCase(rightChar);
               if(leftLower != rightLower) {
                  return CharWidth.orderOf(mode, 24525, leftLower) - CharWidth.orderOf(mode, 24525, rightLower);
               }
            }

            ++position;
            checkEnd = true;
         }
      } catch (RuntimeException exception) {
         // A null argument surfaces as NullPointerException from length(), and the message records
         // which argument was null.
         throw ExceptionWrapper.wrapError(exception, new StringBuffer(strings[3]).append(right != null?strings[2]:strings[0]).append(',').append(guard).append(',').append(mode).append(',').append(left != null?strings[2]:strings[0]).append(')').toString());
      }
   }

   /**
    * A one-character input is XORed with 85 here, on top of the positional key that xorToString
    * applies afterwards.
    */
   private static char[] xorToChars(String text) {
      char[] chars = text.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 85);
      }

      return chars;
   }

   /**
    * XORs each char in place with a key chosen by its position modulo 5, then returns the interned
    * String.
    */
   private static String xorToString(char[] chars) {
      int length = chars.length;

      for(int position = 0; length > position; ++position) {
         char current = chars[position];
         byte key;
         switch(position % 5) {
         case 0:
            key = 111;
            break;
         case 1:
            key = 108;
            break;
         case 2:
            key = 73;
            break;
         case 3:
            key = 126;
            break;
         default:
            key = 85;
         }

         chars[position] = (char)(current ^ key);
      }

      return (new String(chars)).intern();
   }
}
