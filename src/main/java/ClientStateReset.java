/**
 * Holds a shared model cache and a five-entry name table, and clearCaches sets both to null for
 * any marker; a RuntimeException there is rethrown through ExceptionWrapper with the error prefix
 * and the marker appended. The static initializer builds the prefix and each name by passing a
 * string literal through decodeChars and then decodeString.
 */
final class ClientStateReset {

	static ModelCache modelCache;
	static String[] names;
	private static final String errorPrefix;

	public static void clearCaches(int marker) {
		try {
			modelCache = null;
			names = null;
			if (marker == -32768) {
				;
			} else
				modelCache = null;
		} catch (RuntimeException exception) {
			throw ExceptionWrapper.wrapError(exception, (errorPrefix + marker + ')'));
		}
	}

	static {
		errorPrefix = decodeString(decodeChars(""));
		names = new String[] { decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")) };
	}

	private static char[] decodeChars(String string) {
		char[] cs = string.toCharArray();
		if (cs.length == 1)
			cs[0] = (char) (cs[0] ^ 0xc);
		return cs;
	}

	/**
	 * Each char is XORed with a key that repeats every five positions, and the result is interned,
	 * so equal results share one String instance.
	 */
	private static String decodeString(char[] chars) {
		int length = chars.length;
		for (int pos = 0; length > pos; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 80;
				break;
			case 1:
				key = 114;
				break;
			case 2:
				key = 87;
				break;
			case 3:
				key = 112;
				break;
			default:
				key = 12;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}
}
