/**
 * For 2 to 64 workers, splits a 12 by 12 area into two rows of min(workers, 4) columns. For
 * example, 3 workers give [0,0,4,6], [4,0,8,6] and [8,0,12,6], then the same three shifted down by
 * 6.
 */
final class RegionLayouts {
    static final int[][][] layouts = new int[63][][];

    static {
        for (int workers = 2; workers - 2 < layouts.length; workers++) {
            int parts = Math.min(workers, 4);
            int[][] layout = new int[parts * 2][];
            for (int i = 0; i < layout.length; i++) {
                int column = i % parts;
                int row = i / parts;
                layout[i] = new int[] {column * 12 / parts, row * 6, (column + 1) * 12 / parts, row * 6 + 6};
            }
            layouts[workers - 2] = layout;
        }
    }
}
