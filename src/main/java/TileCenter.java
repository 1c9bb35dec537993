/**
 * Holds one static int offset shared across the program.
 */
final class TileCenter {
    static int offset;
}
