/**
 * Number of filled slots in DrawList.items, which is also the next index EntityRenderer writes.
 */
final class DrawListSize {
    static int count;
}
