/**
 * Count with parallel arrays of packed values and ids.
 */
final class PlacementList {
    int count;
    int[] packed;
    int[] ids;
}
