import java.util.LinkedHashMap;
import java.util.Map;

final class ObjectCache {
    static AttractorRegistry attractors = new AttractorRegistry();
    private final LinkedHashMap<Integer, Object> entries;

    ObjectCache() {
        this(64);
    }

    ObjectCache(final int capacity) {
        entries = new LinkedHashMap<Integer, Object>(capacity, 0.75F, true) {
            protected boolean removeEldestEntry(Map.Entry<Integer, Object> eldest) {
                return size() > capacity;
            }
        };
    }

    final Object get(int guard, int key) {
        return entries.get(key);
    }

    final void put(Object value, int key, byte guard) {
        entries.put(key, value);
    }

    final void remove(int guard, int key) {
        entries.remove(key);
    }

    final void clear(int guard) {
        entries.clear();
    }

    final void prune(int guard) {
        entries.clear();
    }
}
