/**
 * Reads left, top, right and bottom from the first four layout entries.
 */
final class Region {
    final int left;
    final int top;
    final int right;
    final int bottom;

    Region(int[] layout) {
        left = layout[0];
        top = layout[1];
        right = layout[2];
        bottom = layout[3];
    }
}
