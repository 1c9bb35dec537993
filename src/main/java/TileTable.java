final class TileTable {
    static Source2[] heightmaps;
}
