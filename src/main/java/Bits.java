/**
 * mask returns value unchanged; its second argument plays no part.
 */
final class Bits {
    static final int mask(int value, int guard) {
        return value;
    }
}
