/**
 * Immutable pair of two ints.
 */
final class IntPair {
    final int first;
    final int second;

    IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
