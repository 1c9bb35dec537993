final class BlurFilter extends ResourceBase {

    final void shift(int dx, int dy) {
        if (dx != 0 || dy != 0) {
            if (scratchPixels == null || scratchPixels.length != pixels.length)
                scratchPixels = new int[pixels.length];
            int origBufferLength = this.pixels.length;
            int shift = dx;
            int sizeMinusOne = this.size - 1;
            int boxSizeTimesSixteen = dy * this.size;
            int mask = origBufferLength - 1;
            for (int row = 0; row < origBufferLength; row += this.size) {
                int start = row + boxSizeTimesSixteen & mask;
                for (int column = 0; column < this.size; column++)
                    scratchPixels[row + column] = this.pixels[start + (column + shift & sizeMinusOne)];
            }
            int[] temp = this.pixels;
            this.pixels = scratchPixels;
            scratchPixels = temp;
        }
    }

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

    BlurFilter(int width, int size, int[] pixels, boolean wrapped) {
        this.width = width;
        this.size = size;
        this.pixels = pixels;
        if (wrapped) {
            // 3x3 box blur with wrap-around, column sums kept per channel
            int[] filter_alpha = new int[this.size];
            int[] filter_red = new int[this.size];
            int[] filter_green = new int[this.size];
            int[] filter_blue = new int[this.size];
            if (scratchPixels == null || scratchPixels.length != this.pixels.length)
                scratchPixels = new int[this.pixels.length];
            int blurBoxSize = this.size;
            int bufferlen = this.size * this.size;
            int readIndex = blurBoxSize;
            int trailIndex = blurBoxSize;
            blurBoxSize--;
            int pass = 2;
            while (pass >= 0) {
                for (int column = blurBoxSize; column >= 0; column--) {
                    int col = this.pixels[--readIndex];
                    filter_alpha[column] += col >> 24 & 0xff;
                    filter_red[column] += col >> 16 & 0xff;
                    filter_green[column] += col >> 8 & 0xff;
                    filter_blue[column] += col & 0xff;
                }
                if (readIndex == 0)
                    readIndex = bufferlen;
                pass--;
            }
            int writeIndex = bufferlen;
            for (int yshift = 0; yshift < this.size; yshift++) {
                int trailColumn = 1;
                int leadColumn = 1;
                int alphaSum = 0;
                int redSum = 0;
                int greenSum = 0;
                int blueSum = 0;
                for (pass = 2; pass >= 0; pass--) {
                    leadColumn--;
                    alphaSum += filter_alpha[leadColumn];
                    redSum += filter_red[leadColumn];
                    greenSum += filter_green[leadColumn];
                    blueSum += filter_blue[leadColumn];
                    if (leadColumn == 0)
                        leadColumn = this.size;
                }
                for (int xshift = blurBoxSize; xshift >= 0; xshift--) {
                    leadColumn--;
                    trailColumn--;
                    int alpha = alphaSum / 9;
                    int red = redSum / 9;
                    int green = greenSum / 9;
                    int blue = blueSum / 9;
                    BlurFilter.scratchPixels[--writeIndex] = alpha << 24 | red << 16 | green << 8 | blue;
                    alphaSum += filter_alpha[leadColumn] - filter_alpha[trailColumn];
                    redSum += filter_red[leadColumn] - filter_red[trailColumn];
                    blueSum += filter_blue[leadColumn] - filter_blue[trailColumn];
                    greenSum += filter_green[leadColumn] - filter_green[trailColumn];
                    if (leadColumn == 0)
                        leadColumn = this.size;
                    if (trailColumn == 0)
                        trailColumn = this.size;
                }
                for (int column = blurBoxSize; column >= 0; column--) {
                    int added = this.pixels[--readIndex];
                    int removed = this.pixels[--trailIndex];
                    filter_alpha[column] += (added >> 24 & 0xff) - (removed >> 24 & 0xff);
                    filter_red[column] += (added >> 16 & 0xff) - (removed >> 16 & 0xff);
                    filter_green[column] += (added >> 8 & 0xff) - (removed >> 8 & 0xff);
                    filter_blue[column] += (added & 0xff) - (removed & 0xff);
                }
                if (readIndex == 0)
                    readIndex = bufferlen;
                if (trailIndex == 0)
                    trailIndex = bufferlen;
            }
            int[] temp = this.pixels;
            this.pixels = BlurFilter.scratchPixels;
            BlurFilter.scratchPixels = temp;
        }
    }

}
