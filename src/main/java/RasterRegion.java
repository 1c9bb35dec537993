/**
 * Raster source with a size and per-row offset and length arrays, stored as passed.
 */
final class RasterRegion extends RasterSource {
    int width;
    int height;
    int[] rowOffsets;
    int[] rowLengths;

    RasterRegion(int width, int height, int[] rowOffsets, int[] rowLengths) {
        this.width = width;
        this.height = height;
        this.rowOffsets = rowOffsets;
        this.rowLengths = rowLengths;
    }
}
