/**
 * Owns a static HuffmanDecoder, created with arguments 100 and 2, which reset discards. It also
 * carries four per-instance int fields. Its error prefix comes from the same XOR decoding scheme
 * used in ExceptionWrapper, with its own keys.
 */
final class StateHolder {

    /**
     * Clears sharedCache, and returns straight after when check is 30823. A RuntimeException is
     * rethrown through wrapError with errorPrefix and check.
     */
    public static void reset(int check) {
        try {
            sharedCache = null;
            if (check == 30823)
                return;
            reset(69);
        } catch (RuntimeException e) {
            throw ExceptionWrapper.wrapError(e, new StringBuffer(errorPrefix).append(check).append(')').toString());
        }
    }

    int pendingCount;
    int pendingIndex;
    int pendingSize;
    int pendingMark;
    static HuffmanDecoder sharedCache = new HuffmanDecoder(100, 2);
    private static final String errorPrefix = decodeString(decodeChars(""));

    public StateHolder() {}


    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x33;
        return chars;
    }


    /**
     * XORs each char with a key that cycles every five positions and interns the result.
     * decodeChars first XORs a lone char separately.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int index = 0; index < length; index += 1) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[index] ^= key;
        }
        return new String(chars).intern();
    }

}
