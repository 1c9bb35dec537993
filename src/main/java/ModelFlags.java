/**
 * Reads an opcode stream that ends at 0, where opcode 1 carries a 32-bit flags value and any other
 * non-zero opcode reads nothing further; finish then sets fallback.
 */
final class ModelFlags {
    static ModelFlags primitiveType;
    ModelLoader loader;
    int flags;
    boolean fallback;

    final void decode(ByteStream stream, int guard) {
        for (int opcode = stream.readUnsignedByte((byte) 10); opcode != 0; opcode = stream.readUnsignedByte((byte) 10)) {
            if (opcode == 1) {
                flags = stream.readInt(0);
            }
        }
    }

    final void finish(int guard) {
        fallback = true;
    }
}
