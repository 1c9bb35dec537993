/**
 * Rounds up to a power of two, e.g. 100 gives 128, 64 stays 64, and anything at most 1 gives 1.
 */
final class SizeMath {
    static final int roundUp(int value, int guard) {
        return value <= 1 ? 1 : Integer.highestOneBit(value - 1) << 1;
    }
}
