/**
 * Shared static array of int values, null until assigned.
 */
final class ColumnAxis {
    static int[] values;
}
