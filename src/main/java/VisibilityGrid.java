/**
 * Holds a static two-level boolean grid shared across the program.
 */
final class VisibilityGrid {
    static boolean[][] visible;
}
