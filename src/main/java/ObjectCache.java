/**
 * Bounded cache of values keyed by int. Entries live both in a sparse array for lookup and in
 * recentlyUsed for ordering, and put evicts the node at the head of recentlyUsed once count
 * reaches capacity.
 */
final class ObjectCache {
    static AttractorRegistry attractors = new AttractorRegistry();
    private final IntSparseArray entries;
    private final NodeList recentlyUsed = new NodeList();
    private final int capacity;
    private int count;

    ObjectCache() {
        this(64);
    }

    ObjectCache(int capacity) {
        this.capacity = capacity;
        entries = new IntSparseArray(capacity);
    }

    final Object get(int guard, int key) {
        CacheEntry entry = (CacheEntry) entries.get(key, -1);
        if (entry == null) {
            return null;
        }
        recentlyUsed.add(entry, true);
        return entry.value;
    }

    final void put(Object value, int key, byte guard) {
        // Dropping any old entry for the key first keeps count from growing when a key is
        // replaced.
        remove(guard, key);
        if (count == capacity) {
            recentlyUsed.sentinel.next.unlink(-1);
            count--;
        }
        CacheEntry entry = new CacheEntry(value);
        entries.put(entry, key, -1);
        recentlyUsed.add(entry, true);
        count++;
    }

    final void remove(int guard, int key) {
        ResourceBase entry = entries.get(key, -1);
        if (entry != null) {
            // unlink detaches the entry from both link pairs that ResourceBase keeps.
            entry.unlink(-1);
            count--;
        }
    }

    final void clear(int guard) {
        entries.clear(false);
        count = 0;
    }

    final void prune(int guard) {
        clear(guard);
    }
}
