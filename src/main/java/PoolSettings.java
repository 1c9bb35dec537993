/**
 * Shared size exponent, starting at 8.
 */
final class PoolSettings {
    static int sizeBits = 8;
}
