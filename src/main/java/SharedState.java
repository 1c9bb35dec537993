/**
 * Holds static references shared across the program: a DataStore created when the class loads, the
 * current scene Graphic, the active Menu and an integer mode starting at 0. clearState drops all
 * three references, and a check below 70 also sets mode to -91.
 */
final class SharedState {

    public static void clearState(int check) {
        try {
            sharedBuffer = null;
            currentScene = null;
            activeMenu = null;
            if (check >= 70)
                return;
            mode = -91;
            return;
        } catch (RuntimeException e) {
            // Failures are rethrown with the decoded prefix followed by check and a closing
            // parenthesis.
            throw ExceptionWrapper.wrapError(e, new StringBuffer(prefix).append(check).append(')').toString());
        }
    }

    static DataStore sharedBuffer;

    static {
        sharedBuffer = new DataStore();
        mode = 0;
    }

    static Graphic currentScene;

    static Menu activeMenu;

    static int mode;

    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '\036';
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char key;
            switch (i % 5) {
                default:
                    key = '\036';
                    break;

                case 0:
                    key = '\023';
                    break;

                case 1:
                    key = '=';
                    break;

                case 2:
                    key = '.';
                    break;

                case 3:
                    key = '}';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    SharedState() {
    }

    private static final String prefix = decodeString(decodeChars(""));

}
