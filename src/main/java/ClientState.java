/**
 * Keeps static client values shared across the program: a default point, a cache index, a cached
 * state, flags and a scale. reset sets the point and the cached state to null. It rethrows any
 * runtime failure wrapped in a message built from decodedText and the argument. decodedText is
 * made by XOR-ing each character with a key that cycles through five values, then interning the
 * result.
 */
final class ClientState {
    
    static IntPair defaultPoint = new IntPair(0,0);
    static int cacheIndex;
    static State cachedState;
    static int flags = 0;
    
    public static void reset(int check) {
        try {
            defaultPoint = null;
            cachedState = null;
            if (check != 17519)
                reset(81);
        } catch (RuntimeException exception) {
            throw ExceptionWrapper.wrapError(exception, (decodedText + check + ')'));
        }
    }
    static float scale = 0.0f;

    private static final String decodedText = xorDecode(toXorChars(""));

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= 27;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:  key = 0x17; break;
                case 1:  key = 0x20; break; 
                case 2:  key = 0x18; break;
                case 3:  key = 0x34; break;
                default: key = 0x1B; break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
