/**
 * Axis-aligned box with inclusive bounds on all three axes. contains reports whether a point lies
 * inside it or on its faces. The arguments come in the order z, then y, then x, so callers must
 * not pass them as x, y, z.
 */
final class Collider {
    final int minX;
    final int minY;
    final int minZ;
    final int maxX;
    final int maxY;
    final int maxZ;

    Collider(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    final boolean contains(int z, int guard, int y, int x) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }
}
