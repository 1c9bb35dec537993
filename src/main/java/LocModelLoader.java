/**
 * Loads LocTypes by id and keeps up to 256 of them in an ObjectCache. Each type receives the
 * sprite archive so it can fetch its image later. As with LocDefLoader, missing data still
 * produces a cached default instance. This loader passes 1 as getFile's last argument.
 */
final class LocModelLoader {
    private final ResourceArchive archive;
    private final ResourceArchive sprites;
    private final ObjectCache cache = new ObjectCache(256);

    LocModelLoader(ResourceArchive archive, ResourceArchive sprites) {
        this.archive = archive;
        this.sprites = sprites;
    }

    final LocType load(int id, byte guard) {
        LocType type = (LocType) cache.get(0, id);
        if (type == null) {
            type = new LocType();
            type.sprites = sprites;
            byte[] data = archive.getFile(id, (byte) 0, 1);
            if (data != null) {
                type.decode(new ByteStream(data));
            }
            cache.put(type, id, (byte) 0);
        }
        return type;
    }
}
