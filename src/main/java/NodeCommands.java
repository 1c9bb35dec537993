import java.util.HashMap;

final class NodeCommands {
    static final HashMap<Integer, NodeCommand> commands = new HashMap<>();

    static final NodeCommand get(int id, byte guard) {
        return commands.get(id);
    }
}
