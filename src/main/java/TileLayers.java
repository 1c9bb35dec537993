/**
 * Holds the level count that client loops over when creating height maps.
 */
final class TileLayers {
    static int count;
}
