/**
 * Holds one static int tile size shared across the program.
 */
final class TileSizes {
    static int tileSize;
}
