/**
 * Holds a volatile label set at construction and a cached hash that starts at -1, next to a
 * class-wide default font built when the class loads. flushCache clears that font. The constructor
 * and flushCache rethrow any RuntimeException through ExceptionWrapper.wrapError, with a message
 * built from string-table entries and either the argument or whether it was null.
 */
final class NamedResource extends ResourceBase {
   volatile String label;

   /**
    * Clears the default font. A mode of 97 or below also recurses once with 111, which clears it
    * again and returns because 111 exceeds 97.
    */
   public static void flushCache(byte mode) {
      try {
         defaultFont = null;
         if(mode > 97) {
            return;
         }

         flushCache((byte)111);
      } catch (RuntimeException error) {
         throw ExceptionWrapper.wrapError(error, new StringBuffer(strings[0]).append(mode).append(')').toString());
      }
   }

   volatile int cachedHash = -1;
   static FontResource defaultFont;
   private static final String[] strings = new String[]{decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask(""))};

   static {
      defaultFont = new FontResource("", 21);
   }

   NamedResource(String label) {
      try {
         this.label = label;
      } catch (RuntimeException error) {
         throw ExceptionWrapper.wrapError(error, new StringBuffer(strings[1]).append(label != null?strings[2]:strings[3]).append(')').toString());
      }
   }

   /**
    * A one-character input gets an extra XOR with its own constant before decode applies the
    * five-value key; other lengths pass through unchanged.
    */
   private static char[] unmask(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 0x12;
      }

      return chars;
   }

   // XOR-decodes the characters with a repeating five-value key.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         char c = chars[i];
         int key;
         switch(i % 5) {
         case 0:
            key = 110;
            break;
         case 1:
            key = 8;
            break;
         case 2:
            key = 84;
            break;
         case 3:
            key = 52;
            break;
         default:
            key = 18;
            break;
         }

         chars[i] = (char)(c ^ key);
      }

      return new String(chars).intern();
   }
}
