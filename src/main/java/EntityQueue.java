final class EntityQueue {
    private final LinkedNode sentinel = new LinkedNode();
    private LinkedNode cursor;

    EntityQueue() {
        sentinel.next = sentinel;
        sentinel.prev = sentinel;
    }

    final void add(LinkedNode node, byte guard) {
        node.unlink(-1);
        node.prev = sentinel.prev;
        node.next = sentinel;
        node.prev.next = node;
        sentinel.prev = node;
    }

    final LinkedNode first(byte guard) {
        cursor = sentinel.next;
        return next(true);
    }

    final LinkedNode next(boolean guard) {
        LinkedNode node = cursor;
        if (node == null || node == sentinel) {
            cursor = null;
            return null;
        }
        cursor = node.next;
        return node;
    }
}
