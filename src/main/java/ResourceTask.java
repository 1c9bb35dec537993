/**
 * Abstract base for indexed tasks: subclasses decide whether they accept a value and return an
 * object for a key, and the constructor stores the index. Static helpers reset a shared IntPair
 * slot, execute a task looked up by a key built from two ints, and generate an int table row by
 * row with a TextureGenerator. A failure in any of them is rethrown via ExceptionWrapper with its
 * arguments in the message.
 */
abstract class ResourceTask extends ResourceBase {

	int index;
	static int invocations;
	static IntPair sharedSlot;
	static int buildCount;
	static int lastIndex = 0;
	static boolean enabled = false;

	abstract boolean accepts(int value);

	public static void reset(byte marker) {
		try {
			sharedSlot = null;
			if (marker == 2) {
				;
			} else
				sharedSlot = null;
		} catch (RuntimeException exception) {
			throw ExceptionWrapper.wrapError(exception,
					(messages[2] + marker + ')'));
		}
	}

	static final void submit(int low, byte marker, int high) {
		try {
			// The lookup key puts high in the upper 32 bits and low in the lower 32; low must be
			// non-negative, since the cast sign-extends and a negative low sets every upper bit
			// over high.
			invocations++;
			// unused; divides by zero for marker values between -48 and 68
			int check = (-116 / ((marker - 10) / 59));
			// the shift distance is masked to 32 for a long
			ResourceLoader.lookup(18, -1097244744,
					(long) low | (long) high << 1929515232).execute(-1);
		} catch (RuntimeException exception) {
			throw ExceptionWrapper.wrapError(exception,
					(messages[0] + low + ',' + marker + ',' + high + ')'));
		}
	}

	ResourceTask(int index) {
		try {
			this.index = index;
		} catch (RuntimeException exception) {
			throw ExceptionWrapper.wrapError(exception,
					messages[1] + index + ')');
		}
	}

	static final int[][] generateTable(int seed, int octaves, float scale, byte marker, int width,
			boolean repeat, int detail, int height, int unused) {
		// Read once before the loop; if it is true, no row is filled and the table comes back all
		// zeros.
		boolean controlFlag = client.controlFlag;
		try {
			buildCount++;
			int[][] table = new int[height][width];
			TextureGenerator textureGenerator = new TextureGenerator();
			textureGenerator.repeat = repeat;
			// stored as 12-bit fixed point
			textureGenerator.scale = (int) (scale * 4096.0F);
			// A marker from -1 to 111 makes the divisor 0, so the call throws ArithmeticException,
			// which is wrapped below.
			int check = (45 % ((-55 + marker) / 57));
			textureGenerator.seed = seed;
			textureGenerator.octaves = octaves;
			textureGenerator.detail = detail;
			// All generator settings are assigned before prepare and the grid resize, and both run
			// before any row is filled.
			textureGenerator.prepare(-248);
			TextureGridSize.resize(height, width, (byte) -66);
			for (int row = 0; !controlFlag && row < height; row++)
				textureGenerator.fillRow(row, table[row], (byte) 97);
			return table;
		} catch (RuntimeException exception) {
			throw ExceptionWrapper.wrapError(exception,
					(messages[3] + seed + ',' + octaves + ',' + scale + ',' + marker + ',' + width + ','
							+ repeat + ',' + detail + ',' + height + ',' + unused + ')'));
		}
	}

	abstract Object get(int key);

	/**
	 * Initialized in textual order before the static block below, which only sets sharedSlot.
	 */
	private static final String[] messages = { decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")) };

	static {
		// reset later sets this slot to null, and nothing shown recreates it.
		sharedSlot = new IntPair(79, -1);
	}

	private static char[] decodeChars(String string) {
		char[] cs = string.toCharArray();
		if (cs.length == 1)
			cs[0] = (char) (cs[0] ^ 0x2);
		return cs;
	}

	private static String decodeString(char[] chars) {
		int length = chars.length;
		for (int pos = 0; length > pos; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 42;
				break;
			case 1:
				key = 95;
				break;
			case 2:
				key = 23;
				break;
			case 3:
				key = 110;
				break;
			default:
				key = 2;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}
}
