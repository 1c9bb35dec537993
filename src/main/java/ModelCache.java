/**
 * Memoises, per id, the string read from file id of group 0 as a ResolverNode in a 64-entry
 * ObjectCache. A missing file yields a node with null text, and that node is cached too, so the
 * file is not looked for again.
 */
final class ModelCache {
    private final ResourceArchive archive;
    private final ObjectCache cache = new ObjectCache(64);

    ModelCache(ResourceArchive archive) {
        this.archive = archive;
    }

    final ResolverNode lookup(int guard, int id) {
        ResolverNode node = (ResolverNode) cache.get(0, id);
        if (node == null) {
            byte[] data = archive.getFile(id, (byte) 0, 0);
            node = new ResolverNode(data == null ? null : new ByteStream(data).readString((byte) 0));
            cache.put(node, id, (byte) 34);
        }
        return node;
    }
}
