final class Flags2 {
    static Flags2 primitiveType;
    ModelLoader loader;

    final void decode(ByteStream stream, int guard) {
    }

    final void finish(int guard) {
    }
}
