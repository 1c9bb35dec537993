/**
 * Particle parameters decoded in a fixed field order, with per-tick steps for colour, alpha, speed
 * and rotation derived from start and target values over their durations.
 */
final class ParticleType {
    int speed;
    int life;
    int colour;
    int scale;
    int rotation;
    int colorChange;
    int colorChangeTime;
    int redStep;
    int greenStep;
    int blueStep;
    int alphaChangeTime;
    int alphaStep;
    int speedChange;
    int speedChangeTime;
    int speedStep;
    int rotationChange;
    int rotationChangeTime;
    int rotationStep;
    int dampingMode;
    int damping;
    boolean clipToLayers;
    boolean removeBelowGround;
    boolean collideWithObjects;
    int upperLayer;
    int lowerLayer;
    int[] localAttractors;
    int[] globalAttractors;
    int[] forces;
    int[] forceTypes;

    final void decode(ByteStream stream) {
        speed = stream.readInt(0);
        life = stream.readUnsignedShort(false);
        colour = stream.readInt(0);
        scale = stream.readUnsignedShort(false);
        rotation = stream.readUnsignedShort(false);
        colorChange = stream.readInt(0);
        colorChangeTime = stream.readUnsignedShort(false);
        alphaChangeTime = stream.readUnsignedShort(false);
        speedChange = stream.readInt(0);
        speedChangeTime = stream.readUnsignedShort(false);
        rotationChange = stream.readInt(0);
        rotationChangeTime = stream.readUnsignedShort(false);
        dampingMode = stream.readUnsignedByte((byte) 0);
        damping = stream.readUnsignedShort(false);
        int flags = stream.readUnsignedByte((byte) 0);
        // Bits 0, 1 and 2 of one byte give the three booleans.
        clipToLayers = (flags & 1) != 0;
        removeBelowGround = (flags & 2) != 0;
        collideWithObjects = (flags & 4) != 0;
        // Layers are read as signed bytes.
        upperLayer = stream.readByte(0);
        lowerLayer = stream.readByte(0);
        localAttractors = readIds(stream);
        globalAttractors = readIds(stream);
        forces = readIds(stream);
        // Colour steps are derived only for a non-zero target colour, while speed and rotation use
        // -1 to mean no change.
        if (colorChange != 0) {
            // Channel differences are shifted left 8 before dividing, since minus binds before the
            // shift, so steps are fixed point with 8 fraction bits: red going from 64 to 192 over
            // 64 ticks gives (128<<8)/64 = 512, that is 2.0 per tick.
            redStep = ((colorChange >> 16 & 255) - (colour >> 16 & 255) << 8) / colorChangeTime;
            greenStep = ((colorChange >> 8 & 255) - (colour >> 8 & 255) << 8) / colorChangeTime;
            blueStep = ((colorChange & 255) - (colour & 255) << 8) / colorChangeTime;
            // Alpha is the top byte, read with >>> so it stays unsigned, and it uses its own
            // duration.
            alphaStep = ((colorChange >>> 24) - (colour >>> 24) << 8) / alphaChangeTime;
        }
        if (speedChange != -1) {
            speedStep = (speedChange - speed) / speedChangeTime;
        }
        if (rotationChange != -1) {
            rotationStep = (rotationChange - rotation) / rotationChangeTime;
        }
    }

    private static final int[] readIds(ByteStream stream) {
        int count = stream.readUnsignedByte((byte) 0);
        // A count of 0 yields null, not an empty array.
        if (count == 0) {
            return null;
        }
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = stream.readUnsignedShort(false);
        }
        return ids;
    }
}
