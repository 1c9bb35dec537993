/**
 * Holds a static thread count and buffer array. reset clears the buffers, but only after an
 * integer expression has been evaluated; that expression throws ArithmeticException for some
 * codes. The exception is then rethrown through ExceptionWrapper, with a decoded label and the
 * code added.
 */
final class ThreadState {

    static int threadCount;
    static int[] buffers;
    private static final String label = decodeString(decodeChars(""));

    public static void reset(int code) {
        try {
            // divides by zero for codes from -25 to 69
            int check = -100 % ((code - 22) / 48);
            // Reached only when the division succeeds, so the codes that throw leave the buffers
            // in place.
            buffers = null;
        } catch (RuntimeException ex) {
            // ArithmeticException is a RuntimeException, so division by zero is wrapped here as
            // well.
            throw ExceptionWrapper.wrapError(
                    ex,
                    new StringBuffer(label).append(code).append(')').toString()
            );
        }
    }

    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    /**
     * XORs each char with a five-char key that repeats by index, then interns the result.
     */
    private static String decodeString(char enc[]) {
        for (int j = 0, l = enc.length; j < l; j++) {
            char c = enc[j];
            enc[j] = (char) (c ^ switch (j % 5) {
                case 0 -> '\u0016';
                case 1 -> '@';
                case 2 -> 'Y';
                case 3 -> 't';
                default -> 'y';
            });
        }
        return new String(enc).intern();
    }
}
