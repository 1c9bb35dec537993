/**
 * Holds a static three-level array of long keys.
 */
final class TileKeys {
    static long[][][] keys;
}
