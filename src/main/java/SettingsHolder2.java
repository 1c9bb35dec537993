/**
 * Holds a byte array with three short index arrays, plus two shared static references that reset
 * clears. Two string helpers build the message prefix used when reset's errors are wrapped.
 */
final class SettingsHolder2 {

	byte[] data;

	short[] indexA;

	short[] indexB;

	short[] indexC;

	static ResourceArchive sharedArchive = null;

	static SpriteCanvas sharedCanvas = null;

	public static void reset(byte check) {
		try {
			sharedArchive = null;
			sharedCanvas = null;
			if (check < 70)
				sharedArchive = null;
		} catch (RuntimeException e) {
			// A runtime failure is rethrown through ExceptionWrapper, with the check argument and
			// a closing parenthesis appended to the prefix.
			throw ExceptionWrapper.wrapError(e,
					new StringBuffer(errorPrefix).append(check).append(')')
							.toString());
		}
	}

	private static final String errorPrefix = decodeString(toCharArray(""));

	private static char[] toCharArray(String data) {
		char[] chars = data.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x17;
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5, then returns the
	 * interned string.
	 */
	private static String decodeString(char[] chars) {
		int length = chars.length;
		int j = 0;
		while (length > j) {
			char key;

			switch (j % 5) {
			case 0:
				key = 3;
				break;
			case 1:
				key = 120;
				break;
			case 2:
				key = 95;
				break;
			case 3:
				key = 23;
				break;
			default:
				key = 23;
			}

			chars[j] = (char) (chars[j] ^ key);
			j++;
		}
		return new String(chars).intern();
	}
}
