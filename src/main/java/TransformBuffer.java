/**
 * A DrawBuffer that tracks a 3-by-3 row-major matrix and a translation in fixed point where 16384
 * means 1.0. transformPoint applies the matrix then the translation, and each rotate call turns
 * the whole current transform, translation included, about the origin, so later calls act after
 * earlier ones.
 */
final class TransformBuffer extends DrawBuffer {
    private final int[] matrix = new int[9];
    private final int[] translation = new int[3];

    TransformBuffer() {
        clear();
    }

    final void clear() {
        for (int i = 0; i < 9; i++) {
            // Indices 0, 4 and 8 are the diagonal of the row-major matrix, giving the identity.
            matrix[i] = i % 4 == 0 ? 16384 : 0;
        }
        translation[0] = 0;
        translation[1] = 0;
        translation[2] = 0;
    }

    final void translate(int x, int y, int z) {
        translation[0] += x;
        translation[1] += y;
        translation[2] += z;
    }

    final void transformPoint(int x, int y, int z, int[] out) {
        // Each output is a matrix row dotted with the point, shifted right 14 to drop the 1.0
        // scale, then offset; long products keep large coordinates from overflowing.
        out[0] = (int) ((long) matrix[0] * x + (long) matrix[1] * y + (long) matrix[2] * z >> 14) + translation[0];
        out[1] = (int) ((long) matrix[3] * x + (long) matrix[4] * y + (long) matrix[5] * z >> 14) + translation[1];
        out[2] = (int) ((long) matrix[6] * x + (long) matrix[7] * y + (long) matrix[8] * z >> 14) + translation[2];
    }

    final void rotateX(int angle) {
        rotate(1, 2, angle);
    }

    final void rotateY(int angle) {
        rotate(2, 0, angle);
    }

    final void rotateZ(int angle) {
        rotate(0, 1, angle);
    }

    /**
     * Angles use 16384 units per turn, masked so negatives wrap; e.g. rotateZ(4096) is a quarter
     * turn and sends translation (100, 0) to (0, 100).
     */
    private final void rotate(int first, int second, int angle) {
        int sine = TrigTables.sine[angle & 16383];
        int cosine = TrigTables.cosine[angle & 16383];
        for (int column = 0; column < 3; column++) {
            int a = matrix[first * 3 + column];
            int b = matrix[second * 3 + column];
            // Rotation keeps entries within about 16384 either way, so these int products stay
            // near 2^29 and need no long.
            matrix[first * 3 + column] = a * cosine - b * sine >> 14;
            matrix[second * 3 + column] = a * sine + b * cosine >> 14;
        }
        int a = translation[first];
        int b = translation[second];
        // Translations can be large, so their products use long before the shift.
        translation[first] = (int) ((long) a * cosine - (long) b * sine >> 14);
        translation[second] = (int) ((long) a * sine + (long) b * cosine >> 14);
    }

    final void copyFrom(DrawBuffer buffer) {
        // The cast means the source must also be a TransformBuffer.
        TransformBuffer source = (TransformBuffer) buffer;
        System.arraycopy(source.matrix, 0, matrix, 0, 9);
        System.arraycopy(source.translation, 0, translation, 0, 3);
    }

    final DrawBuffer duplicate() {
        // The constructor's reset is overwritten by copyFrom, giving a copy with its own arrays.
        TransformBuffer copy = new TransformBuffer();
        copy.copyFrom(this);
        return copy;
    }

    final void fillRect(int x, int y, int width, int height, int colour, int alpha) {
    }

    final void drawPixel(int x, int y, int colour) {
    }

    final void setColor(int[] colours) {
    }

    final void setOffset(int fraction) {
    }

    final void setShade(int shade) {
    }

    final void setMode(int mode) {
    }

    final void fillRows(int rows, int y, int width, int[] pixels) {
    }

    final void copyRows(int sourceRows, int sourceOffset, int rows, int[] pixels) {
    }
}
