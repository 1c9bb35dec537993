/**
 * Loads LocDefs by id from an archive and keeps up to 256 of them in an ObjectCache. A definition
 * is created and cached even when the archive has no data, so a missing id yields an all-default
 * LocDef instead of null. The loader back-reference is set first, so resolveVariant can later load
 * variants.
 */
final class LocDefLoader {
    private final ResourceArchive archive;
    private final ObjectCache cache = new ObjectCache(256);

    LocDefLoader(ResourceArchive archive) {
        this.archive = archive;
    }

    final LocDef load(int id, byte guard) {
        LocDef def = (LocDef) cache.get(0, id);
        if (def == null) {
            def = new LocDef();
            def.loader = this;
            byte[] data = archive.getFile(id, (byte) 0, 0);
            if (data != null) {
                def.decode(new ByteStream(data));
            }
            cache.put(def, id, (byte) 0);
        }
        return def;
    }
}
