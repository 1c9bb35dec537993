import java.util.ArrayList;
import java.util.HashMap;

final class AttractorRegistry {
    private final HashMap<Integer, ArrayList<AttractorNode>> nodes = new HashMap<Integer, ArrayList<AttractorNode>>();
    private ArrayList<AttractorNode> found;
    private int foundIndex;

    final void register(AttractorNode node, int key, int guard) {
        nodes.computeIfAbsent(key, unused -> new ArrayList<AttractorNode>()).add(node);
    }

    final AttractorNode findFirst(int guard, int key) {
        found = nodes.get(key);
        foundIndex = 0;
        return findNext((byte) 0);
    }

    final AttractorNode findNext(byte guard) {
        return found != null && foundIndex < found.size() ? found.get(foundIndex++) : null;
    }

    final boolean contains(AttractorNode node) {
        ArrayList<AttractorNode> list = nodes.get(node.source.key);
        return list != null && list.contains(node);
    }

    final void remove(AttractorNode node) {
        ArrayList<AttractorNode> list = nodes.get(node.source.key);
        if (list != null) {
            list.remove(node);
        }
    }
}
