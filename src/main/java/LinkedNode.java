class LinkedNode {
    LinkedNode next;
    LinkedNode prev;

    final void unlink(int guard) {
        if (prev != null) {
            prev.next = next;
            next.prev = prev;
            next = null;
            prev = null;
        }
    }
}
