/**
 * Keeps one shared HuffmanDecoder, created when the class initializes, which clearFont sets to
 * null for any marker; a failure there is rethrown via ExceptionWrapper with the prefix built in
 * the static block and the marker.
 */
final class FontHolder {

	static HuffmanDecoder cachedFont = new HuffmanDecoder(74, 17);
	private static final String errorPrefix;

	public static void clearFont(int marker) {
		try {
			cachedFont = null;
			if (marker >= -73) {
				cachedFont = null;
			}
		} catch (RuntimeException exception) {
			throw ExceptionWrapper.wrapError(exception, (errorPrefix + marker + ')'));
		}
	}

	static {
		errorPrefix = decodeString(decodeChars(""));
	}

	/**
	 * A single-character input is XORed once here and again by position in decodeString; longer
	 * input passes through unchanged.
	 */
	private static char[] decodeChars(String string) {
		char[] cs = string.toCharArray();
		if (cs.length == 1)
			cs[0] = (char) (cs[0] ^ 0x7f);
		return cs;
	}

	private static String decodeString(char[] chars) {
		int length = chars.length;
		for (int pos = 0; length > pos; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 23;
				break;
			case 1:
				key = 53;
				break;
			case 2:
				key = 66;
				break;
			case 3:
				key = 125;
				break;
			default:
				key = 127;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}
}
