/**
 * Removes SceneEntity nodes from singly linked lists, owns a shared 2048-entry int buffer, and
 * builds one error-context string by XOR-ing characters with a repeating five-value mask. For each
 * of two indices, removeFromLists searches the static, dynamic and hidden list heads in that
 * order. clearBuffer drops the buffer reference and, if it throws, wraps the exception with that
 * context and the guard value.
 */
final class NodeListUtil {
	static double scratchValue;
	static boolean initialized;
	static int[] buffer = new int[2048];

	public static void clearBuffer(int guard) {
		try {
			buffer = null;
			if (guard > -19) {
				buffer = null;
			}
		} catch (RuntimeException runtime) {
			throw ExceptionWrapper.wrapError(runtime, NodeListUtil.errorContext + guard + ')');
		}
	}

	/**
	 * A null target returns immediately. Otherwise only the first node identical to the target is
	 * unlinked, and the search stops there, so an entity present in several lists loses just one
	 * link per call.
	 */
	static final void removeFromLists(SceneEntity target) {
		try {
			if (target == null) {
				return;
			}
		} catch (RuntimeException runtime) {
			throw runtime;
		}
		int i = 0;
		while (i < 2) {
			try {
				SceneEntity previous = null;
				for (SceneEntity node = StaticEntityLists.heads[i];
					 node != null; node = node.next) {
					if (node == target) {
						try {
							// Removing the head means repointing the array slot, because there is
							// no previous node to relink.
							if (previous != null) {
								previous.next = node.next;
							} else {
								StaticEntityLists.heads[i] = node.next;
							}
						} catch (RuntimeException runtime) {
							throw runtime;
						}
						// Any successful removal sets the dynamicChanged flag, whichever list held
						// the entity. If nothing matches, the flag is left alone.
						SceneFlags.dynamicChanged = true;
						return;
					}
					previous = node;
				}
				previous = null;
				SceneEntity node = DynamicEntityLists.heads[i];
				while (node != null) {
					if (node == target) {
						if (previous != null) {
							previous.next = node.next;
						} else {
							DynamicEntityLists.heads[i] = node.next;
						}
						SceneFlags.dynamicChanged = true;
						return;
					}
					previous = node;
					node = node.next;
				}
				previous = null;
				for (node = HiddenEntityLists.heads[i];
					 node != null; node = node.next) {
					if (node == target) {
						if (previous != null) {
							previous.next = node.next;
						} else {
							HiddenEntityLists.heads[i] = node.next;
						}
						SceneFlags.dynamicChanged = true;
						return;
					}
					previous = node;
				}
			} catch (RuntimeException runtime) {
				throw runtime;
			}
			i++;
		}
	}

	private final static String errorContext = decodeString(decodeChars(""));

	private static char[] decodeChars(String text) {
		char[] cs = text.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 98;
		}
		return cs;
	}

	private static String decodeString(char[] chars) {
		int length = chars.length;
		for (int j = 0; length > j; j++) {
			int mask;
			switch (j % 5) {
				case 0:
					mask = 27;
					break;
				case 1:
					mask = 24;
					break;
				case 2:
					mask = 28;
					break;
				case 3:
					mask = 23;
					break;
				default:
					mask = 98;
					break;
			}
			chars[j] = (char) (chars[j] ^ mask);
		}
		return new String(chars).intern();
	}
}
