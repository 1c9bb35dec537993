/**
 * Shared int array of rows, null until assigned.
 */
final class OcclusionRows {
    static int[] rows;
}
