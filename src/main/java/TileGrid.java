/**
 * Holds the static three-level grid of TileColumn objects.
 */
final class TileGrid {
    static TileColumn[][][] columns;
}
