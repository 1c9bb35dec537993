/**
 * Builds an ObjectNode for a file of the given group. Files numbered 32768 or more get only their
 * key. Other files read a file id, an enabled byte, an override colour and a list of 7-value
 * sections.
 */
final class ObjectLoader {
    static final int TILE_DATA_FILES = 32768;

    static final ObjectNode load(byte guard, int file, ResourceArchive archive, int group) {
        ObjectNode node = new ObjectNode();
        node.key = file;
        if (file >= TILE_DATA_FILES) {
            return node;
        }
        ByteStream stream = new ByteStream(archive.getFile(file, (byte) 0, group));
        node.fileId = stream.readUnsignedShort(false);
        node.enabled = stream.readUnsignedByte((byte) 10) == 1;
        node.overrideColor = stream.readInt(0);
        node.sections = new int[stream.readUnsignedByte((byte) 10) * 7];
        for (int i = 0; i < node.sections.length; i++) {
            // The first of each 7 values is a byte and the rest are 16-bit, so 2 sections read 14
            // values.
            node.sections[i] = i % 7 == 0 ? stream.readUnsignedByte((byte) 10) : stream.readUnsignedShort(false);
        }
        return node;
    }
}
