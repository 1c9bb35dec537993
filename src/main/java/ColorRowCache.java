/**
 * Lazily allocates, for each row, three int arrays as wide as TextureGrid. All rows are dropped
 * whenever the grid's height or width changes. getRows sets needsRefresh only when it has just
 * allocated that row.
 */
final class ColorRowCache {
    private int[][][] rows = new int[0][][];
    private int width;
    boolean needsRefresh;

    final int[][] getRows(int y, int guard) {
        if (rows.length != TextureGrid.height || width != TextureGrid.width) {
            rows = new int[TextureGrid.height][][];
            width = TextureGrid.width;
        }
        needsRefresh = rows[y] == null;
        if (needsRefresh) {
            rows[y] = new int[3][width];
        }
        return rows[y];
    }
}
