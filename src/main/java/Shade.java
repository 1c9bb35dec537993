/**
 * Fills a width-by-height area from a shape mask by mapping each pixel back to a mask cell and
 * drawing runs of equal cells as horizontal lines, overlay colour where the cell is set, underlay
 * colour elsewhere.
 */
final class Shade {
    static final void draw(byte[][][] masks, int height, int shape, int overlayColour, Geometry geometry, int y, int guard, int width, int underlayColour, int x, int maskSize, int rotation, int mode) {
        byte[] mask = masks[shape][rotation];
        for (int row = 0; row < height; row++) {
            // Start of the mask row for this screen row; e.g. height 16, mask size 8, row 5 gives
            // 5 * 8 / 16 = 2, times 8 = 16.
            int maskRow = row * maskSize / height * maskSize;
            int start = 0;
            for (int column = 1; column <= width; column++) {
                // A run ends at the row end or when the cell changes; column == width is tested
                // first so the mask is never read one cell past the row.
                if (column == width || mask[maskRow + column * maskSize / width] != mask[maskRow + start * maskSize / width]) {
                    geometry.drawHLine(x + start, y + row, column - start, mask[maskRow + start * maskSize / width] != 0 ? overlayColour : underlayColour, mode);
                    start = column;
                }
            }
        }
    }
}
