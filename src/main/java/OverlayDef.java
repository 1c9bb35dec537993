/**
 * Decodes x, y and z as 32-bit ints, then an AttractorType whose id becomes key; getConfig returns
 * null before decode.
 */
final class OverlayDef {
    OverlayDef alias;
    int key;
    int x;
    int y;
    int z;
    private AttractorType type;

    final AttractorType getConfig(int guard) {
        return type;
    }

    final void decode(ByteStream stream) {
        x = stream.readInt(0);
        y = stream.readInt(0);
        z = stream.readInt(0);
        type = new AttractorType();
        type.decode(stream);
        key = type.id;
    }
}
