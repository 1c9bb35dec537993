/**
 * Thin wrapper over a NodeList that adds LinkedNodes and iterates them with first and next,
 * casting each result back to LinkedNode.
 */
final class EntityQueue {
    private final NodeList nodes = new NodeList();

    final void add(LinkedNode node, byte guard) {
        nodes.add(node, true);
    }

    final LinkedNode first(byte guard) {
        return (LinkedNode) nodes.first(0);
    }

    final LinkedNode next(boolean guard) {
        return (LinkedNode) nodes.next(0);
    }
}
