/**
 * Abstract model contract for copying with flags, recolouring one colour to another, reading X and
 * Y bounds and depth, and rendering into a DrawBuffer.
 */
abstract class Model {
    abstract Model copy(byte type, int flags, boolean shareGeometry);

    abstract void recolour(short from, short to);

    abstract int getMinX();

    abstract int getMaxX();

    abstract int getMinY();

    abstract int getMaxY();

    abstract int getDepth();

    abstract void render(DrawBuffer buffer, SegmentProximity proximity, int depth, int mode);
}
