/**
 * Circular doubly linked list of ResourceBase nodes around a sentinel that links to itself when
 * empty. It has a single cursor, so first and next give one walk at a time.
 */
final class NodeList {
    final ResourceBase sentinel = new ResourceBase();
    private ResourceBase cursor;

    NodeList() {
        sentinel.next = sentinel;
        sentinel.prev = sentinel;
    }

    final void add(ResourceBase node, boolean guard) {
        ListOps.insertBefore(sentinel, (byte) 113, node);
    }

    final ResourceBase first(int guard) {
        cursor = sentinel.next;
        return next(guard);
    }

    /**
     * The cursor advances before the node is returned, so the caller may unlink that node without
     * breaking the walk.
     */
    final ResourceBase next(int guard) {
        ResourceBase node = cursor;
        if (node == null || node == sentinel) {
            cursor = null;
            return null;
        }
        cursor = node.next;
        return node;
    }

    final int count(byte guard) {
        int count = 0;
        for (ResourceBase node = sentinel.next; node != sentinel; node = node.next) {
            count++;
        }
        return count;
    }

    final void clear(int guard) {
        while (sentinel.next != sentinel) {
            sentinel.next.unlink(-1);
        }
    }

    /**
     * Bit length of value: 0 gives 0, 255 gives 8, 256 gives 9.
     */
    static final int ilog(int value, int guard) {
        return 32 - Integer.numberOfLeadingZeros(value);
    }
}
