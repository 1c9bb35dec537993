/**
 * Stores up to 32 node–key pairs in parallel arrays in insertion order; a 33rd register throws
 * ArrayIndexOutOfBoundsException. findFirst resets a shared cursor and findNext resumes just after
 * the last match, returning null at the end, so one key can yield several nodes in turn.
 */
final class AttractorRegistry {
    private final AttractorNode[] nodes = new AttractorNode[32];
    private final int[] keys = new int[32];
    private int count;
    private int foundKey;
    private int foundIndex;

    final void register(AttractorNode node, int key, int guard) {
        nodes[count] = node;
        keys[count++] = key;
    }

    final AttractorNode findFirst(int guard, int key) {
        foundKey = key;
        foundIndex = 0;
        return findNext((byte) 0);
    }

    final AttractorNode findNext(byte guard) {
        while (foundIndex < count) {
            if (keys[foundIndex++] == foundKey) {
                return nodes[foundIndex - 1];
            }
        }
        return null;
    }

    final boolean contains(AttractorNode node) {
        for (int i = 0; i < count; i++) {
            if (nodes[i] == node) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first matching node and shifts later pairs down one place, e.g. with count 3,
     * removing index 0 moves the old entries 1 and 2 to 0 and 1; the search cursor is not
     * adjusted.
     */
    final void remove(AttractorNode node) {
        for (int i = 0; i < count; i++) {
            if (nodes[i] == node) {
                count--;
                ArrayUtil.copy(nodes, i + 1, nodes, i, count - i);
                ArrayUtil.copy(keys, i + 1, keys, i, count - i);
                nodes[count] = null;
                return;
            }
        }
    }
}
