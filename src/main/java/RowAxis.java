/**
 * Holds one static int array shared program-wide, with no behaviour.
 */
final class RowAxis {
    static int[] values;
}
