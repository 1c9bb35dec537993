/**
 * Loads model definitions by numeric id and keeps each decoded ModelFlags in an ObjectCache
 * created with size 64, so an id found there returns the stored object. Ids below 32768 are read
 * from the primary archive, and higher ids are read from the fallback archive using their low 15
 * bits. Each result is decoded from a ByteStream before it is cached. formatKey turns a value into
 * text through an optional TextFormatter and otherwise gives the decimal number. The constructor
 * records what getCount returns for each non-null archive.
 */
final class ModelLoader {
   /**
    * Stays 0 when the fallback archive is null at construction; primaryCount follows the same rule
    * for the primary archive.
    */
   int fallbackCount = 0;
   /**
    * Keyed by model id and filled only by loadModel.
    */
   private ObjectCache cache;
   private ResourceArchive primaryArchive;
   private ResourceArchive fallbackArchive;
   int primaryCount = 0;
   static int lookupCount;
   private TextFormatter formatter;
   static int resetCount;
   static int formatCount;
   private static final String[] strings;

   final String formatKey(int guard, int[] args, long value, ScriptContext context) {
      try {
         ++formatCount;
         if(this.formatter != null) {
            String text;
            // A missing formatter, or a null result from it, falls through to the plain number.
            if((text = this.formatter.format((byte)-128, value, args, context)) != null) {
               return text;
            }
         }

         // Any non-zero guard clears the primary archive reference before the number is returned.
         if(guard != 0) {
            this.primaryArchive = null;
         }

         return Long.toString(value);
      } catch (RuntimeException exception) {
         // Reference arguments are reported only as one of two strings entries, chosen by whether
         // they are null.
         throw ExceptionWrapper.wrapError(exception, strings[4] + guard + ',' + (args != null?strings[2]:strings[1]) + ',' + value + ',' + (context != null?strings[2]:strings[1]) + ')');
      }
   }

   final ModelFlags loadModel(byte guard, int id) {
      try {
         ++lookupCount;
         ModelFlags cached;
         // A cache hit returns at once, so neither the guard side effect nor any archive read
         // takes place.
         if((cached = (ModelFlags)this.cache.get(0, id)) != null) {
            return cached;
         } else {
            if(guard != -128) {
               this.primaryCount = -55;
            }

            byte[] data;
            // When client.controlFlag is set, the primary result is replaced by the fallback
            // archive's file at the same masked index.
            if(id < 32768) {
               data = this.primaryArchive.getFile(id, (byte)-78, 1);
               if(client.controlFlag) {
                  data = this.fallbackArchive.getFile(id & 32767, (byte)-89, 1);
               }
            } else {
               // Masking keeps the low 15 bits, so id 32770 reads fallback file 2.
               data = this.fallbackArchive.getFile(id & 32767, (byte)-89, 1);
            }

            ModelFlags model = new ModelFlags();
            model.loader = this;
            // When no data is found, a default ModelFlags is still built and cached like a decoded
            // one.
            if(data != null) {
               model.decode(new ByteStream(data), 0);
            }

            // Only ids in the fallback range get finish, which is passed guard ^ -19.
            if(id >= 32768) {
               model.finish(guard ^ -19);
            }

            this.cache.put(model, id, (byte)34);
            return model;
         }
      } catch (RuntimeException exception) {
         throw ExceptionWrapper.wrapError(exception, strings[3] + guard + ',' + id + ')');
      }
   }

   ModelLoader(int guard, ResourceArchive primaryArchive, ResourceArchive fallbackArchive, TextFormatter formatter) {
      this.cache = new ObjectCache(64);
      this.formatter = null;

      try {
         this.fallbackArchive = fallbackArchive;
         this.formatter = formatter;
         this.primaryArchive = primaryArchive;
         if(this.primaryArchive != null) {
            // Counts are read only for archives that are present, so a null archive leaves its
            // count at 0.
            this.primaryCount = this.primaryArchive.getCount(1, -13996);
         }

         if(this.fallbackArchive != null) {
            this.fallbackCount = this.fallbackArchive.getCount(1, -13996);
         }

      } catch (RuntimeException exception) {
         throw ExceptionWrapper.wrapError(exception, strings[0] + guard + ',' + (primaryArchive != null?strings[2]:strings[1]) + ',' + (fallbackArchive != null?strings[2]:strings[1]) + ',' + (formatter != null?strings[2]:strings[1]) + ')');
      }
   }

   private static char[] decodeChars(String text) {
      char[] chars;
      if((chars = text.toCharArray()).length == 1) {
         chars[0] ^= 44;
      }

      return chars;
   }

   private static String decodeString(char[] chars) {
      int length = chars.length;

      // The position key repeats every five characters, so index 6 uses key 116.
      for(int i = 0; length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 72;
            break;
         case 1:
            key = 116;
            break;
         case 2:
            key = 20;
            break;
         case 3:
            key = 96;
            break;
         default:
            key = 44;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return new String(chars).intern();
   }

   static {
      // Filled once when the class loads; the entries are used only to label wrapped errors.
      strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
      resetCount = 0;
   }
}
