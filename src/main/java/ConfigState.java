/**
 * Holds a static SessionState, built with (5, 19) by the static initializer, along with a few
 * static counters and two error-context strings. The error-context strings are made by XOR-ing
 * each character with a repeating five-value mask. clearState drops the shared state and calls
 * checkFlag unless its argument is 19. checkFlag increments counter and reports whether bit 0x8000
 * of flags is set. Both methods rethrow a RuntimeException through ExceptionWrapper.wrapError with
 * a context string listing their arguments.
 */
final class ConfigState {
	public static void clearState(byte check) {
		try {
			sharedState = null;
			if (check != 19) {
				checkFlag(-53, (byte) -20, 71);
			}
		} catch (RuntimeException runtime) {
			throw ExceptionWrapper.wrapError(runtime, (new StringBuffer()).append(errorContexts[0]).append(check).append(')').toString());
		}
	}

	final static boolean checkFlag(int index, byte guard, int flags) {
		try {
			// Integer division makes the divisor zero for guard 0 to 80, so the
			// ArithmeticException is wrapped and thrown. For guard -20, (40 + 20) / 41 is 1 and
			// execution continues.
			int check = 67 / ((40 - guard) / 41);
			try {
				counter++;
				if ((flags & 0x8000) == 0) {
					return false;
				}
				return true;
			} catch (RuntimeException runtime) {
				throw runtime;
			}
		} catch (RuntimeException runtime) {
			throw ExceptionWrapper.wrapError(runtime, (new StringBuffer()).append(errorContexts[1]).append(index).append(',').append(guard).append(',').append(flags).append(')').toString());
		}
	}

	static SessionState sharedState;
	static int hitCount;
	static int missCount;
	static int counter;
	static int lastIndex;
	private static final String[] errorContexts = { decodeString(decodeChars("")), decodeString(decodeChars("")) };

	static {
		sharedState = new SessionState(5, 19);
	}

	private static char[] decodeChars(String text) {
		char[] cs = text.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 63;
		}
		return cs;
	}

	private static String decodeString(char[] chars) {
		int length = chars.length;
		for (int j = 0; length > j; j++) {
			int mask;
			switch (j % 5) {
			case 0:
				mask = 1;
				break;
			case 1:
				mask = 45;
				break;
			case 2:
				mask = 61;
				break;
			case 3:
				mask = 99;
				break;
			default:
				mask = 63;
				break;
			}
			chars[j] = (char) (chars[j] ^ mask);
		}
		return new String(chars).intern();
	}
}
