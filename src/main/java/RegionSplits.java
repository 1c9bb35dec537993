/**
 * Shared int offsets, null until assigned.
 */
final class RegionSplits {
    static int[] offsets;
}
