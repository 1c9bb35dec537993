/**
 * An Exception type whose class also holds static render state: a descriptor, frame counters,
 * brightness, mode and a palette pair. A static block sets these up when the class is first used,
 * and reset later drops the palette and descriptor. The text of reset's error message is a label
 * that is XOR-decoded at load.
 */
final class RenderException extends Exception {

    static Descriptor renderState;
    static int frameCount;
    static int lastFrame;
    static float brightness;
    static int mode;
    static IntPair palette;
    private static final String label = decodeString(decodeChars(""));

    static {
        // Built from one decoded string and two empty strings, with 0 as its last argument. Both
        // frame counters start at zero.
        renderState = new Descriptor(decodeString(decodeChars("")), "",
                                     "", 0);
        frameCount = 0;
        lastFrame = 0;
        palette = new IntPair(71, 6);
    }

    public RenderException() {
    }

    /**
     * Nulls the palette and descriptor for every check value. The early return above 86 changes
     * nothing else. A RuntimeException is wrapped with the label and the check value.
     */
    public static void reset(int check) {
        try {
            palette = null;
            renderState = null;
            if (check > 86) {
                return;
            }
            renderState = null;
        } catch (RuntimeException exc) {
            throw ExceptionWrapper.wrapError(exc,
                               new StringBuffer(label).append(check).append(')').
                               toString());
        }
    }

    /**
     * A one-character array is XORed with 0x4c. Any other length is passed on unchanged.
     */
    private static char[] decodeChars(String text) {
        char enc[] = text.toCharArray();
        if (enc.length == 1) {
            enc[0] ^= 0x4c;
        }
        return enc;
    }

    /**
     * The key repeats every five chars (21, 16, 46, 103, 76). Because XOR undoes itself, applying
     * the same key again restores the input.
     */
    private static String decodeString(char enc[]) {
        for (int i = 0, l = enc.length; i < l; i++) {
            char c = enc[i];
            enc[i] = (char) (c ^ switch (i % 5) {
                case 0 -> 21;
                case 1 -> 16;
                case 2 -> 46;
                case 3 -> 103;
                default -> 76;
            });
        }
        return new String(enc).intern();
    }
}
