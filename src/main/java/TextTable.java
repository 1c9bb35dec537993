/**
 * Decodes a table stored as an unsigned-short count followed by an int key and a string per entry,
 * and looks texts up by key.
 */
final class TextTable {
    private int[] keys = new int[0];
    private String[] texts = new String[0];

    final void decode(ByteStream stream) {
        int count = stream.readUnsignedShort(false);
        keys = new int[count];
        texts = new String[count];
        for (int i = 0; i < count; i++) {
            keys[i] = stream.readInt(0);
            texts[i] = stream.readString((byte) 0);
        }
    }

    final String getText(int key, byte guard) {
        // Searches from the end, so a duplicate key yields its last text; an unknown key or an
        // undecoded table gives null.
        for (int i = keys.length - 1; i >= 0; i--) {
            if (keys[i] == key) {
                return texts[i];
            }
        }
        return null;
    }
}
