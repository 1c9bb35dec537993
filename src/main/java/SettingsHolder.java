/**
 * Keeps a shared static HuffmanDecoder cache and a set of plain per-instance settings fields.
 * clearCache drops the cache, and two XOR helpers build the label used in its error message.
 */
final class SettingsHolder extends ResourceBase {

	/**
	 * Nulls the cache, then calls itself once with repeated set to true. Any runtime exception is
	 * rethrown through ExceptionWrapper.wrapError with the label, the flag and a closing
	 * parenthesis.
	 */
	public static void clearCache(boolean repeated) {
		try {
			cache = null;
			if (repeated)
				return;
			clearCache(true);
		} catch (RuntimeException exception) {
			throw ExceptionWrapper.wrapError(exception, new StringBuffer(label).append(repeated).append(')').toString());
		}
	}

	boolean enabledFlag = true;
	boolean visibleFlag = false;
	int mode;
	int level;

	Tuner tuner;
	int keyIndex;
	int pageIndex;
	int width;
	int count;
	int tickCount;
	int offset;
	int rowCount;
	int lineCount;

	public SettingsHolder() {
	}

	private static char[] decodeChars(String string) {
		char[] cs = string.toCharArray();
		if (cs.length == 1)
			cs[0] ^= 0x4e;
		return cs;
	}

    /**
     * XORs each char in place with a key picked by its index modulo 5, then interns the result.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int index = 0;
             length > index; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String label = decodeString(decodeChars(""));

    static HuffmanDecoder cache = new HuffmanDecoder(49, -2);

}
