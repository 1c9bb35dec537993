final class ColorBlender extends PixelOperation {
   static int setCalls;
   static int state;
   static int pendingCount;
   static int blendCalls;
   static float blendWeight;
   private static final String[] strings;

   final int[] smoothColumn(byte var1, int var2) {
      boolean var3 = client.controlFlag;

      try {
         ++blendCalls;
         int[] var4 = monoRows.getRow(-2, var2);
         if(var1 >= -107) {
            blendWeight = 0.6835656F;
         }

         if(monoRows.needsUpdate) {
            // Averages the three channel rows into one row.
            int[][] var10 = this.readColorInput(var2, 0, (byte)120);
            int[] var6 = var10[0];
            int[] var7 = var10[1];
            int[] var8 = var10[2];
            int var9 = 0;
            boolean var5 = !var3;

            while(true) {
               if(var5) {
                  if(var9 >= TextureGrid.width) {
                     break;
                  }

                  var5 = false;
                  continue;
               }

               var4[var9] = (var6[var9] - (-var7[var9] + -var8[var9])) / 3;
               ++var9;
               var5 = true;
            }
         }

         return var4;
      } catch (RuntimeException var11) {
         throw ExceptionWrapper.wrapError(var11, strings[0] + var1 + ',' + var2 + ')');
      }
   }

   public ColorBlender() {
      super(1, true);
   }

   static final void setArchives(int var1, byte var2, ResourceArchive var3, ResourceArchive var4) {
      try {
         ++setCalls;
         PrimaryArchives.sink = var3;
         SecondaryArchives.archive = var4;
         if(var2 == -88) {
            return;
         }

         state = 37;
      } catch (RuntimeException var5) {
         throw ExceptionWrapper.wrapError(var5, strings[2] + var1 + ',' + var2 + ',' + (var3 != null?strings[3]:strings[1]) + ',' + (var4 != null?strings[3]:strings[1]) + ')');
      }
   }

   private static char[] decodeChars(String var0) {
      char[] var1;
      if((var1 = var0.toCharArray()).length == 1) {
         var1[0] ^= 62;
      }

      return var1;
   }

   private static String decodeString(char[] var0) {
      int var1 = var0.length;

      for(int var2 = 0; var1 > var2; ++var2) {
         char var4 = var0[var2];
         int var3;
         switch(var2 % 5) {
         case 0:
            var3 = 4;
            break;
         case 1:
            var3 = 31;
            break;
         case 2:
            var3 = 95;
            break;
         case 3:
            var3 = 79;
            break;
         default:
            var3 = 62;
         }

         var0[var2] = (char)(var4 ^ var3);
      }

      return new String(var0).intern();
   }

   static {
      strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
      state = 0;
      pendingCount = 0;
   }
}
