/**
 * Growable array of objects that keeps insertion order, doubling from 16 slots as needed, with one
 * shared cursor for first and next. next returns null past the end, so a null entry looks like the
 * end.
 */
final class ObjectPool {
    private Object[] entries = new Object[16];
    private int count;
    private int cursor;

    final void add(Object entry, boolean guard) {
        if (count == entries.length) {
            Object[] grown = new Object[count * 2];
            ArrayUtil.copy(entries, 0, grown, 0, count);
            entries = grown;
        }
        entries[count++] = entry;
    }

    final Object first(int guard) {
        cursor = 0;
        return next(guard);
    }

    final Object next(int guard) {
        return cursor < count ? entries[cursor++] : null;
    }

    final void clear(int guard) {
        entries = new Object[16];
        count = 0;
        cursor = 0;
    }
}
