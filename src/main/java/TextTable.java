import java.util.HashMap;

final class TextTable {
    private final HashMap<Integer, String> texts = new HashMap<Integer, String>();

    final void decode(ByteStream stream) {
        for (int count = stream.readUnsignedShort(false); count > 0; count--) {
            int key = stream.readInt(0);
            texts.put(key, stream.readString((byte) 0));
        }
    }

    final String getText(int key, byte guard) {
        return texts.get(key);
    }
}
