/**
 * Holds a square pixel buffer with side size. The constructor can box-blur it once, and shift
 * scrolls it with wrap-around. Both write into the static scratchPixels array and then swap it
 * with pixels, so every instance shares one scratch buffer instead of allocating one per call. An
 * array taken from getPixels or passed to the constructor becomes that shared scratch after a
 * shift or a blur.
 */
final class BlurFilter extends ResourceBase {

    /**
     * Output row r reads source row r+dy and output column c reads source column c+dx. Both wrap
     * through bit masks, so size and pixels.length must be powers of two. A zero shift changes
     * nothing.
     */
    final void shift(int dx, int dy) {
        if (dx != 0 || dy != 0) {
            if (scratchPixels == null || scratchPixels.length != pixels.length)
                scratchPixels = new int[pixels.length];
            int origBufferLength = this.pixels.length;
            int sizeMinusOne = this.size - 1;
            int rowOffset = dy * this.size;
            int mask = origBufferLength - 1;
            for (int row = 0; row < origBufferLength; row += this.size) {
                // Addition binds before &. With size 4 and 16 pixels, dy = 1 makes row 12 read row
                // (12 + 4) & 15 = 0, and dy = -1 makes row 0 read -4 & 15 = 12.
                int start = row + rowOffset & mask;
                for (int column = 0; column < this.size; column++)
                    scratchPixels[row + column] = this.pixels[start + (column + dx & sizeMinusOne)];
            }
            int[] temp = this.pixels;
            this.pixels = scratchPixels;
            scratchPixels = temp;
        }
    }

    /**
     * The next shift or blur will allocate a fresh scratch buffer.
     */
    public static void clearScratch() {
        scratchPixels = null;
    }
    private int[] pixels;
    private static int[] scratchPixels;
    int width;
    boolean wrapped;
    int offset;
    private int size;

    final int[] getPixels() {
        return this.pixels;
    }

    BlurFilter(int width, int size, int[] pixels, boolean blur) {
        this.width = width;
        this.size = size;
        this.pixels = pixels;
        if (blur) {
            // 3x3 box blur with wrap-around, column sums kept per channel
            int[] columnAlpha = new int[this.size];
            int[] columnRed = new int[this.size];
            int[] columnGreen = new int[this.size];
            int[] columnBlue = new int[this.size];
            if (scratchPixels == null || scratchPixels.length != this.pixels.length)
                scratchPixels = new int[this.pixels.length];
            int blurBoxSize = this.size;
            int bufferLength = this.size * this.size;
            // Both indices move downward and wrap to bufferLength at zero. Starting at size makes
            // each begin at the end of row 0.
            int readIndex = blurBoxSize;
            int trailIndex = blurBoxSize;
            blurBoxSize--;
            int pass = 2;
            // The three passes load rows 0, size-1 and size-2 into the column sums. That window is
            // centred on the last row, which is the first row written.
            while (pass >= 0) {
                for (int column = blurBoxSize; column >= 0; column--) {
                    int pixel = this.pixels[--readIndex];
                    columnAlpha[column] += pixel >> 24 & 0xff;
                    columnRed[column] += pixel >> 16 & 0xff;
                    columnGreen[column] += pixel >> 8 & 0xff;
                    columnBlue[column] += pixel & 0xff;
                }
                if (readIndex == 0)
                    readIndex = bufferLength;
                pass--;
            }
            int writeIndex = bufferLength;
            for (int y = 0; y < this.size; y++) {
                int trailColumn = 1;
                int leadColumn = 1;
                int alphaSum = 0;
                int redSum = 0;
                int greenSum = 0;
                int blueSum = 0;
                // Seeds the horizontal window with columns 0, size-1 and size-2, centred on the
                // last column, which is written first in each row.
                for (pass = 2; pass >= 0; pass--) {
                    leadColumn--;
                    alphaSum += columnAlpha[leadColumn];
                    redSum += columnRed[leadColumn];
                    greenSum += columnGreen[leadColumn];
                    blueSum += columnBlue[leadColumn];
                    if (leadColumn == 0)
                        leadColumn = this.size;
                }
                for (int x = blurBoxSize; x >= 0; x--) {
                    leadColumn--;
                    trailColumn--;
                    // Nine channel values of at most 255 each average to at most 255, so each
                    // result fits its eight bits.
                    int alpha = alphaSum / 9;
                    int red = redSum / 9;
                    int green = greenSum / 9;
                    int blue = blueSum / 9;
                    BlurFilter.scratchPixels[--writeIndex] = alpha << 24 | red << 16 | green << 8 | blue;
                    // Slides the window one column left: it adds leadColumn and drops trailColumn,
                    // and both wrap from 0 back to size.
                    alphaSum += columnAlpha[leadColumn] - columnAlpha[trailColumn];
                    redSum += columnRed[leadColumn] - columnRed[trailColumn];
                    blueSum += columnBlue[leadColumn] - columnBlue[trailColumn];
                    greenSum += columnGreen[leadColumn] - columnGreen[trailColumn];
                    if (leadColumn == 0)
                        leadColumn = this.size;
                    if (trailColumn == 0)
                        trailColumn = this.size;
                }
                // Moves the vertical window up one row: readIndex adds the next row above, and
                // trailIndex drops the lowest row, starting with row 0.
                for (int column = blurBoxSize; column >= 0; column--) {
                    int added = this.pixels[--readIndex];
                    int removed = this.pixels[--trailIndex];
                    columnAlpha[column] += (added >> 24 & 0xff) - (removed >> 24 & 0xff);
                    columnRed[column] += (added >> 16 & 0xff) - (removed >> 16 & 0xff);
                    columnGreen[column] += (added >> 8 & 0xff) - (removed >> 8 & 0xff);
                    columnBlue[column] += (added & 0xff) - (removed & 0xff);
                }
                if (readIndex == 0)
                    readIndex = bufferLength;
                if (trailIndex == 0)
                    trailIndex = bufferLength;
            }
            int[] temp = this.pixels;
            this.pixels = BlurFilter.scratchPixels;
            BlurFilter.scratchPixels = temp;
        }
    }

}
