final class ListOps {
    /**
     * Detaches node from any list it is in, then splices it in just ahead of position. Detaching
     * first keeps the old neighbours from pointing at it. position must already be linked, so that
     * its prev is not null.
     */
    static final void insertBefore(ResourceBase position, byte guard, ResourceBase node) {
        node.unlinkFromList();
        node.prev = position.prev;
        node.next = position;
        node.prev.next = node;
        position.prev = node;
    }
}
