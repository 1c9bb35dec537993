/**
 * Builds a greyscale row by averaging three colour channel rows read for the same y, keeping the
 * result in the inherited monoRows store and rebuilding it only when that store flags the row as
 * stale. A separate static entry point, setArchives, stores two archive references in other
 * classes' static fields. Failures in either method are rethrown through ExceptionWrapper with a
 * message made from the strings table plus the call's arguments. The static initializer fills that
 * table once, passing each entry through decodeChars and then decodeString.
 */
final class ColorBlender extends PixelOperation {
   static int setCalls;
   static int state;
   static int pendingCount;
   static int blendCalls;
   static float blendWeight;
   private static final String[] strings;

   final int[] getMonoRow(byte check, int y) {
      boolean flag = client.controlFlag;

      try {
         ++blendCalls;
         // The row array comes from monoRows; when needsUpdate is false it is returned unchanged,
         // without recomputing.
         int[] output = monoRows.getRow(-2, y);
         if(check >= -107) {
            blendWeight = 0.6835656F;
         }

         if(monoRows.needsUpdate) {
            // Averages the three channel rows into one row.
            int[][] channels = this.readColorInput(y, 0, (byte)120);
            int[] red = channels[0];
            int[] green = channels[1];
            int[] blue = channels[2];
            int x = 0;
            boolean testX = !flag;

            while(true) {
               if(testX) {
                  if(x >= TextureGrid.width) {
                     break;
                  }

                  testX = false;
                  continue;
               }

               // This is the plain sum of the three channels divided by three and truncated toward
               // zero: red 30, green 60, blue 91 gives 181 / 3 = 60.
               output[x] = (red[x] - (-green[x] + -blue[x])) / 3;
               ++x;
               testX = true;
            }
         }

         return output;
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrapError(e, strings[0] + check + ',' + y + ')');
      }
   }

   public ColorBlender() {
      super(1, true);
   }

   static final void setArchives(int guard, byte check, ResourceArchive primaryArchive, ResourceArchive secondaryArchive) {
      try {
         ++setCalls;
         PrimaryArchives.sink = primaryArchive;
         SecondaryArchives.archive = secondaryArchive;
         // Both archives are already stored before this test, so the check value only decides
         // whether state becomes 37.
         if(check == -88) {
            return;
         }

         state = 37;
      } catch (RuntimeException e) {
         throw ExceptionWrapper.wrapError(e, strings[2] + guard + ',' + check + ',' + (primaryArchive != null?strings[3]:strings[1]) + ',' + (secondaryArchive != null?strings[3]:strings[1]) + ')');
      }
   }

   private static char[] decodeChars(String text) {
      char[] chars;
      if((chars = text.toCharArray()).length == 1) {
         chars[0] ^= 62;
      }

      return chars;
   }

   private static String decodeString(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         char c = chars[i];
         int key;
         // The key cycles by position through five values, so index 7 uses 7 % 5 = 2 and key 95.
         switch(i % 5) {
         case 0:
            key = 4;
            break;
         case 1:
            key = 31;
            break;
         case 2:
            key = 95;
            break;
         case 3:
            key = 79;
            break;
         default:
            key = 62;
         }

         chars[i] = (char)(c ^ key);
      }

      return new String(chars).intern();
   }

   static {
      strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
      state = 0;
      pendingCount = 0;
   }
}
