/**
 * Holds process-wide session values in static fields: a shared ArrayPool and a default
 * FontResource created at class load, plus counters. clearState drops both shared references; with
 * recurse true it calls itself once with false, which clears the same fields again and stops.
 * toString adds one to transitions and then always throws, so converting an instance to a string
 * fails. Runtime exceptions in either method are rethrown through ExceptionWrapper.wrapError with
 * a message built from the private strings table and the argument.
 */
final class SessionState {
   static int sequence;
   static ArrayPool sharedBuffer;
   static int transitions;
   static int frameLimit;
   static FontResource defaultFont;
   static int loadState;

   public static void clearState(boolean recurse) {
      try {
         sharedBuffer = null;
         defaultFont = null;
         if (!recurse) {
            return;
         }

         clearState(false);
      } catch (RuntimeException ex) {
         throw ExceptionWrapper.wrapError(ex, strings[0] + recurse + ')');
      }
   }

   public final String toString() {
      try {
         ++transitions;
         throw new IllegalStateException();
      } catch (RuntimeException ex) {
         throw ExceptionWrapper.wrapError(ex, strings[1] + ')');
      }
   }

   SessionState(int first, int second) {
   }

   static {
      sharedBuffer = new ArrayPool();
      frameLimit = 0;
      defaultFont = new FontResource("", 18);
      loadState = 0;
   }

   private static char[] decodeChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 64);
      }

      return chars;
   }

   private static String decodeString(char[] chars) {
      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 91;
            break;
         case 1:
            key = 93;
            break;
         case 2:
            key = 6;
            break;
         case 3:
            key = 117;
            break;
         default:
            key = 64;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }

   private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};
}
