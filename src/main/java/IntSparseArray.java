import java.util.Iterator;
import java.util.LinkedHashMap;

final class IntSparseArray {
    private final LinkedHashMap<Long, ResourceBase> entries;
    private Iterator<ResourceBase> cursor;

    IntSparseArray(int buckets) {
        entries = new LinkedHashMap<>(buckets);
    }

    final ResourceBase get(long key, int guard) {
        return entries.get(key);
    }

    final void put(ResourceBase node, long key, int guard) {
        entries.put(key, node);
    }

    final ResourceBase first(int guard) {
        cursor = entries.values().iterator();
        return next(guard);
    }

    final ResourceBase next(int guard) {
        return cursor != null && cursor.hasNext() ? cursor.next() : null;
    }

    final void clear(boolean guard) {
        entries.clear();
        cursor = null;
    }
}
