/**
 * Registers an ObjectDef for id once: ids already registered are skipped, otherwise the first
 * ModelTable attractor type with that id is used, and nothing happens if none matches.
 */
final class Util {
    static final void preload(boolean guard, int id) {
        if (Registry.definitions.get(id, -1) != null) {
            return;
        }
        for (int index = 0; index < ModelTable.count; index++) {
            if (ModelTable.attractorTypes[index].id == id) {
                Registry.definitions.put(new ObjectDef(index), id, 0);
                return;
            }
        }
    }
}
