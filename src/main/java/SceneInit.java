/**
 * Builds four 8-by-8 tile shape masks, each in four quarter-turn rotations, where a cell is 1 when
 * covered, and publishes the masks and their size on SceneRenderer.
 */
final class SceneInit {
    static final int MASK_SIZE = 8;

    static final void init(boolean guard, byte guard2, boolean guard3) {
        byte[][][] masks = new byte[4][4][];
        for (int shape = 0; shape < masks.length; shape++) {
            byte[] mask = new byte[MASK_SIZE * MASK_SIZE];
            for (int row = 0; row < MASK_SIZE; row++) {
                for (int column = 0; column < MASK_SIZE; column++) {
                    // Shape 0 covers every cell, 1 a triangle with column <= row, 2 the left half,
                    // and 3 a smaller corner triangle: row 7 covers columns 0 to 3, row 4 only
                    // column 0, rows 0 to 3 nothing.
                    boolean covered = shape == 0 || shape == 1 && column <= row || shape == 2 && column < MASK_SIZE / 2 || shape == 3 && column + MASK_SIZE - 1 - row < MASK_SIZE / 2;
                    mask[column + row * MASK_SIZE] = (byte) (covered ? 1 : 0);
                }
            }
            for (int rotation = 0; rotation < 4; rotation++) {
                // Stored before rotating, so index 0 holds the shape unrotated and each next index
                // one more quarter turn.
                masks[shape][rotation] = mask;
                byte[] rotated = new byte[mask.length];
                for (int row = 0; row < MASK_SIZE; row++) {
                    for (int column = 0; column < MASK_SIZE; column++) {
                        // Cell (row, column) takes the source cell at row 7 - column, column row;
                        // e.g. the source cell at row 7, column 0 lands at row 0, column 0.
                        rotated[column + row * MASK_SIZE] = mask[row + (MASK_SIZE - 1 - column) * MASK_SIZE];
                    }
                }
                mask = rotated;
            }
        }
        SceneRenderer.tileShapeMasks = masks;
        SceneRenderer.tileShapeMaskSize = MASK_SIZE;
    }
}
