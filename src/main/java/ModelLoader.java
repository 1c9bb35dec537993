final class ModelLoader {
   int version = 0;
   private ObjectCache cache;
   private ResourceArchive primaryArchive;
   private ResourceArchive fallbackArchive;
   int flags = 0;
   static int lookupCount;
   private TextFormatter formatter;
   static int resetCount;
   static int formatCount;
   private static final String[] strings;

   final String formatKey(int var1, int[] var2, long var3, ScriptContext var5) {
      try {
         ++formatCount;
         if(this.formatter != null) {
            String var6;
            if((var6 = this.formatter.format((byte)-128, var3, var2, var5)) != null) {
               return var6;
            }
         }

         if(var1 != 0) {
            this.primaryArchive = null;
         }

         return Long.toString(var3);
      } catch (RuntimeException var7) {
         throw ExceptionWrapper.wrapError(var7, strings[4] + var1 + ',' + (var2 != null?strings[2]:strings[1]) + ',' + var3 + ',' + (var5 != null?strings[2]:strings[1]) + ')');
      }
   }

   final ModelFlags loadModel(byte var1, int var2) {
      try {
         ++lookupCount;
         ModelFlags var3;
         if((var3 = (ModelFlags)this.cache.get(0, var2)) != null) {
            return var3;
         } else {
            if(var1 != -128) {
               this.flags = -55;
            }

            byte[] var4;
            if(var2 < 32768) {
               var4 = this.primaryArchive.getFile(var2, (byte)-78, 1);
               if(client.controlFlag) {
                  var4 = this.fallbackArchive.getFile(var2 & 32767, (byte)-89, 1);
               }
            } else {
               var4 = this.fallbackArchive.getFile(var2 & 32767, (byte)-89, 1);
            }

            ModelFlags var5 = new ModelFlags();
            var5.loader = this;
            if(var4 != null) {
               var5.decode(new ByteStream(var4), 0);
            }

            if(~var2 <= -32769) {
               var5.finish(var1 ^ -19);
            }

            this.cache.put(var5, var2, (byte)34);
            return var5;
         }
      } catch (RuntimeException var6) {
         throw ExceptionWrapper.wrapError(var6, strings[3] + var1 + ',' + var2 + ')');
      }
   }

   ModelLoader(int var1, ResourceArchive var2, ResourceArchive var3, TextFormatter var4) {
      this.cache = new ObjectCache(64);
      this.formatter = null;

      try {
         this.fallbackArchive = var3;
         this.formatter = var4;
         this.primaryArchive = var2;
         if(this.primaryArchive != null) {
            this.flags = this.primaryArchive.getCount(1, -13996);
         }

         if(this.fallbackArchive != null) {
            this.version = this.fallbackArchive.getCount(1, -13996);
         }

      } catch (RuntimeException var5) {
         throw ExceptionWrapper.wrapError(var5, strings[0] + var1 + ',' + (var2 != null?strings[2]:strings[1]) + ',' + (var3 != null?strings[2]:strings[1]) + ',' + (var4 != null?strings[2]:strings[1]) + ')');
      }
   }

   private static char[] decodeChars(String var0) {
      char[] var1;
      if((var1 = var0.toCharArray()).length == 1) {
         var1[0] ^= 44;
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
            var3 = 72;
            break;
         case 1:
            var3 = 116;
            break;
         case 2:
            var3 = 20;
            break;
         case 3:
            var3 = 96;
            break;
         default:
            var3 = 44;
         }

         var0[var2] = (char)(var4 ^ var3);
      }

      return new String(var0).intern();
   }

   static {
      strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
      resetCount = 0;
   }
}
