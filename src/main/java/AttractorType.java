/**
 * decode reads a fixed 36-byte big-endian record: a two-byte id, four one-byte modes, a two-byte
 * range and then seven four-byte ints. It then appends itself to ModelTable.attractorTypes at
 * ModelTable.count and increments that count.
 */
final class AttractorType {
    int id;
    int mode;
    int falloffMode;
    int forceMode;
    int applyMode;
    long rangeSquared;
    int strength;
    int coneThreshold;
    int falloffRate;
    int forceX;
    int forceY;
    int forceZ;

    final void decode(ByteStream stream) {
        id = stream.readUnsignedShort(false);
        mode = stream.readUnsignedByte((byte) 0);
        falloffMode = stream.readUnsignedByte((byte) 0);
        forceMode = stream.readUnsignedByte((byte) 0);
        applyMode = stream.readUnsignedByte((byte) 0);
        int range = stream.readUnsignedShort(false);
        // Squared in long arithmetic because a range of 65535 squares to 4294836225, which is
        // beyond int.
        rangeSquared = (long) range * range;
        strength = stream.readInt(0);
        coneThreshold = stream.readInt(0);
        falloffRate = stream.readInt(0);
        forceX = stream.readInt(0);
        forceY = stream.readInt(0);
        forceZ = stream.readInt(0);
        ModelTable.attractorTypes[ModelTable.count++] = this;
    }
}
