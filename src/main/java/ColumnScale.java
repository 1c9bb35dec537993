/**
 * Shared static int factor, zero until assigned.
 */
final class ColumnScale {
    static int factor;
}
