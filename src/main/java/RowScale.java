/**
 * Holds one static int shared program-wide, with no behaviour of its own.
 */
final class RowScale {
    static int factor;
}
