/**
 * Iterates a NodeList, a circular list whose sentinel marks both ends. advanceHead starts at the
 * first node and getNext continues; both keep the following node in cursor and return null once
 * the sentinel is reached. The static dispatch either renders an entity directly or applies its
 * cached animation sequence. Static counters record how often each method runs.
 */
final class NodeCursor {

	static int advanceCalls;
	static int getNextCalls;
	private ResourceBase cursor;
	static int lastValue = 0;
	private NodeList list;
	static int dispatchCount;
	private static final String[] messages;

	static final void dispatch(EntityState entity, byte marker) {
		try {
			// When marker is between -119 and -25, (72 + marker) / 48 is 0 and this throws
			// ArithmeticException, which is rethrown wrapped below.
			int check = (102 / ((72 + marker) / 48));
			dispatchCount++;
			AnimationSequence animationSequence = ((AnimationSequence) AnimationSequenceCache.entries.get((entity.sequenceId),
					-1));
			// With no cached sequence for sequenceId the entity is drawn from the first entries of
			// its two queues, so both must be non-empty.
			if (animationSequence == null)
				EntityRenderer.render(entity, entity.primaryQueue[0], entity.mode, null, -7866, 0, null,
						entity.secondaryQueue[0]);
			else
				animationSequence.apply(256);
		} catch (RuntimeException exception) {
			throw ExceptionWrapper.wrapError(exception,
					(messages[1] + (entity != null ? messages[3] : messages[2]) + ',' + marker + ')'));
		}
	}

	final ResourceBase advanceHead(int marker) {
		try {
			advanceCalls++;
			ResourceBase node = list.sentinel.next;
			// the list is circular; reaching the head means it is empty
			if (node == list.sentinel) {
				cursor = null;
				return null;
			}
			// Reached only for a non-empty list; a marker from -92 to 22 makes the divisor 0 and
			// the call throws.
			int check = 91 % ((-35 - marker) / 58);
			cursor = node.next;
			return node;
		} catch (RuntimeException exception) {
			throw ExceptionWrapper.wrapError(exception, messages[0] + marker + ')');
		}
	}

	final ResourceBase getNext(int marker) {
		try {
			getNextCalls++;
			// getNext must follow advanceHead: when cursor is null, either never set or cleared at
			// the end, node.next throws NullPointerException.
			ResourceBase node = cursor;
			if (node == list.sentinel) {
				cursor = null;
				return null;
			}
			cursor = node.next;
			// Any marker other than 1122 overwrites the shared lastValue with 90.
			if (marker != 1122)
				lastValue = 90;
			return node;
		} catch (RuntimeException exception) {
			throw ExceptionWrapper.wrapError(exception, messages[4] + marker + ')');
		}
	}

	public NodeCursor() {
	}

	NodeCursor(NodeList list) {
		try {
			this.list = list;
		} catch (RuntimeException exception) {
			throw ExceptionWrapper.wrapError(exception,
					messages[5] + (list != null ? messages[3] : messages[2]) + ')');
		}
	}

	static {
		messages = new String[] {
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")) };
	}

	private static char[] decodeChars(String string) {
		char[] cs = string.toCharArray();
		if (cs.length == 1)
			cs[0] = (char) (cs[0] ^ 0x11);
		return cs;
	}

	private static String decodeString(char[] chars) {
		int length = chars.length;
		for (int pos = 0; length > pos; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 32;
				break;
			case 1:
				key = 88;
				break;
			case 2:
				key = 36;
				break;
			case 3:
				key = 127;
				break;
			default:
				key = 17;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}
}
