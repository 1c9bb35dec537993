/**
 * Holds one static int array shared across the program.
 */
final class Tables {
    static int[] rowPositions;
}
