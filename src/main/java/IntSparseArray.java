/**
 * Hash table keyed by long. Each bucket is a circular doubly linked list with its own sentinel
 * node. get and put hash a key to a bucket, and first and next walk every bucket in order using a
 * cursor kept in fields. clear empties all buckets.
 */
final class IntSparseArray extends ResourceBase {
    /**
     * The bucket count must be a power of two, because the index is key & (length - 1). With 16
     * buckets, key 35 goes to bucket 3.
     */
    private final ResourceBase[] buckets;
    private int cursorBucket;
    private ResourceBase cursor;

    IntSparseArray(int bucketCount) {
        buckets = new ResourceBase[bucketCount];
        for (int i = 0; i < bucketCount; i++) {
            buckets[i] = new ResourceBase();
            // A sentinel that points to itself marks an empty bucket.
            buckets[i].nextEntry = buckets[i];
            buckets[i].previousEntry = buckets[i];
        }
    }

    final ResourceBase get(long key, int guard) {
        // Negative keys still land in range because the mask keeps only the low bits.
        ResourceBase sentinel = buckets[(int) (key & (buckets.length - 1))];
        for (ResourceBase node = sentinel.nextEntry; node != sentinel; node = node.nextEntry) {
            if (node.entryKey == key) {
                return node;
            }
        }
        return null;
    }

    /**
     * Inserts at the head of the bucket without checking for an equal key, so after a duplicate
     * put, get returns the newer node.
     */
    final void put(ResourceBase node, long key, int guard) {
        ResourceBase sentinel = buckets[(int) (key & (buckets.length - 1))];
        node.entryKey = key;
        // The new node must be linked before the sentinel's next pointer is moved, or the old
        // first node would be lost.
        node.nextEntry = sentinel.nextEntry;
        node.previousEntry = sentinel;
        node.nextEntry.previousEntry = node;
        sentinel.nextEntry = node;
    }

    /**
     * Resets the cursor to bucket 0. Only one walk can be active at a time, because first restarts
     * it.
     */
    final ResourceBase first(int guard) {
        cursorBucket = 0;
        cursor = buckets[0].nextEntry;
        return next(guard);
    }

    final ResourceBase next(int guard) {
        while (cursor != null) {
            // Reaching the sentinel means the bucket is finished, so the walk moves to the next
            // bucket. It ends with null after the last bucket.
            if (cursor != buckets[cursorBucket]) {
                ResourceBase node = cursor;
                cursor = node.nextEntry;
                return node;
            }
            cursorBucket++;
            cursor = cursorBucket < buckets.length ? buckets[cursorBucket].nextEntry : null;
        }
        return null;
    }

    /**
     * Relies on unlink taking each node out of its bucket, because the loop repeats until the
     * sentinel points to itself. Clearing the cursor stops any walk in progress.
     */
    final void clear(boolean guard) {
        for (int i = 0; i < buckets.length; i++) {
            while (buckets[i].nextEntry != buckets[i]) {
                buckets[i].nextEntry.unlink(-1);
            }
        }
        cursor = null;
    }
}
