/**
 * Holds the per-level height maps that client fills with zero heights.
 */
final class TileTable {
    static HeightMap[] heightmaps;
}
