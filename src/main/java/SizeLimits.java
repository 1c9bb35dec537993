/**
 * Rounds down to a power of two at most value, e.g. 100 gives 64; zero gives zero.
 */
final class SizeLimits {
    static final int roundDown(int value, int guard) {
        return Integer.highestOneBit(value);
    }
}
