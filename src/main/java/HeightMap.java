/**
 * Stores a height grid with its sizes and tile scale. getHeight indexes by x and then z, and any
 * out-of-range index throws ArrayIndexOutOfBoundsException.
 */
class HeightMap {
    int sizeX;
    int sizeY;
    int tileScale;
    int[][] heights;

    HeightMap(int sizeX, int sizeY, int tileScale, int[][] heights) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.tileScale = tileScale;
        this.heights = heights;
    }

    final int getHeight(int x, byte guard, int z) {
        return heights[x][z];
    }
}
