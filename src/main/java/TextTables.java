/**
 * Loads text tables by id from the archive and keeps them in an ObjectCache, so each id is decoded
 * once while cached.
 */
final class TextTables {
    static TextTables instance;
    private final ResourceArchive archive;
    private final ObjectCache cache = new ObjectCache(64);

    TextTables(ResourceArchive archive) {
        this.archive = archive;
    }

    final TextTable get(int id, byte guard) {
        TextTable table = (TextTable) cache.get(0, id);
        if (table == null) {
            byte[] data = archive.getFile(id, (byte) 0, 0);
            table = new TextTable();
            // A missing file still yields an empty table, which is cached too, so lookups return
            // null text without re-reading the archive.
            if (data != null) {
                table.decode(new ByteStream(data));
            }
            cache.put(table, id, (byte) 34);
        }
        return table;
    }
}
