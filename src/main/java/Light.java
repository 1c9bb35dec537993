/**
 * Immutable light with a position, range, packed colour and float intensity, all set only in the
 * constructor and read through getters. It extends ResourceBase, so a Light can be stored in the
 * same linked structures as other ResourceBase nodes.
 */
final class Light extends ResourceBase {
    private final int x;
    private final int y;
    private final int z;
    private final int range;
    private final int colour;
    private final float intensity;

    Light(int x, int y, int z, int range, int colour, float intensity) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.range = range;
        this.colour = colour;
        this.intensity = intensity;
    }

    final int getX(byte guard) {
        return x;
    }

    final int getY(byte guard) {
        return y;
    }

    final int getZ(int guard) {
        return z;
    }

    final int getRange(byte guard) {
        return range;
    }

    final float getIntensity(byte guard) {
        return intensity;
    }

    final int getColour(boolean guard) {
        return colour;
    }
}
