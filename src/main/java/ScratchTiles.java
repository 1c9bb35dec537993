/**
 * Holds a static three-level array of TileColumn objects shared program-wide.
 */
final class ScratchTiles {
    static TileColumn[][][] tiles;
}
