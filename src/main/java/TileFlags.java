/**
 * Holds a static two-level byte array shared across the program.
 */
final class TileFlags {
    static byte[][] flags;
}
