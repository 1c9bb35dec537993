final class SpriteMeta {
    int ascent;
    int[] advances;

    // data: the ascent, then one advance per glyph, one unsigned byte each
    SpriteMeta(byte[] data) {
        ByteStream stream = new ByteStream(data);
        ascent = stream.readUnsignedByte((byte) 0);
        // data must hold at least the ascent byte. The glyph code indexes advances directly.
        advances = new int[data.length - 1];
        for (int glyph = 0; glyph < advances.length; glyph++) {
            advances[glyph] = stream.readUnsignedByte((byte) 0);
        }
    }

    // a font group keeps its glyph sprite sheet in file 0 and these metrics in file 1
    static final SpriteMeta load(ResourceArchive archive, int group) {
        // Returns null when the group has no file 1.
        byte[] data = archive.getFileData(group, (byte) 0, 1);
        return data == null ? null : new SpriteMeta(data);
    }
}
