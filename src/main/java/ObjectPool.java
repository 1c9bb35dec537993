import java.util.ArrayList;

final class ObjectPool {
    private final ArrayList<Object> entries = new ArrayList<>();
    private int cursor;

    final void add(Object entry, boolean guard) {
        entries.add(entry);
    }

    final Object first(int guard) {
        cursor = 0;
        return next(guard);
    }

    final Object next(int guard) {
        return cursor < entries.size() ? entries.get(cursor++) : null;
    }

    final void clear(int guard) {
        entries.clear();
        cursor = 0;
    }
}
