/**
 * Loads FloorDefs by id from an archive and keeps up to 64 of them in an ObjectCache. count is
 * read once from the archive at construction.
 */
final class FloorLoader {
    private final ResourceArchive archive;
    private final ObjectCache cache = new ObjectCache(64);
    final int count;
    final int defaultFloor;

    FloorLoader(ResourceArchive archive, int defaultFloor) {
        this.archive = archive;
        this.defaultFloor = defaultFloor;
        count = archive.getCount(0, 0);
    }

    final FloorDef load(int guard, int id) {
        FloorDef def = (FloorDef) cache.get(0, id);
        if (def == null) {
            byte[] data = archive.getFile(id, (byte) 0, 0);
            // Missing data returns null without caching anything, so a later call for the same id
            // asks the archive again.
            if (data == null) {
                return null;
            }
            def = new FloorDef();
            def.decode(new ByteStream(data));
            // Only successfully decoded definitions are cached.
            cache.put(def, id, (byte) 0);
        }
        return def;
    }
}
