/**
 * Looks up NodeCommand entries by id in one shared sparse array.
 */
final class NodeCommands {
    static final IntSparseArray commands = new IntSparseArray(16);

    static final NodeCommand get(int id, byte guard) {
        return (NodeCommand) commands.get(id, -1);
    }
}
