/**
 * decode reads a fixed layout in this order: three ints for position, three signed 16-bit
 * velocities, unsigned 16-bit spawn rate and warmup steps, one unsigned byte for the scene layer,
 * and then a nested ParticleType. The fields must be read in exactly this order.
 */
final class EntityDef {
    EntityDef alias;
    int x;
    int y;
    int z;
    int velocityX;
    int velocityY;
    int velocityZ;
    int spawnRate;
    int warmupSteps;
    int sceneLayer;
    ParticleType type;

    final void decode(ByteStream stream) {
        x = stream.readInt(0);
        y = stream.readInt(0);
        z = stream.readInt(0);
        // Casting the unsigned 16-bit value to short restores its sign, so 65535 becomes -1.
        velocityX = (short) stream.readUnsignedShort(false);
        velocityY = (short) stream.readUnsignedShort(false);
        velocityZ = (short) stream.readUnsignedShort(false);
        spawnRate = stream.readUnsignedShort(false);
        warmupSteps = stream.readUnsignedShort(false);
        sceneLayer = stream.readUnsignedByte((byte) 0);
        type = new ParticleType();
        // The particle type reads directly after this entity's bytes from the same stream
        // position.
        type.decode(stream);
    }
}
