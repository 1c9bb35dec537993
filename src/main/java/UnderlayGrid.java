/**
 * Holds a static two-level int array shared across the program.
 */
final class UnderlayGrid {
    static int[][] values;
}
