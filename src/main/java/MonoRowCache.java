/**
 * Lazily allocates one int row per y, sized to TextureGrid. Any change in grid size drops every
 * row, and needsUpdate reports whether the returned row was just allocated and so still holds
 * zeros.
 */
final class MonoRowCache {
    private int[][] rows = new int[0][];
    private int width;
    boolean needsUpdate;

    final int[] getRow(int guard, int y) {
        if (rows.length != TextureGrid.height || width != TextureGrid.width) {
            rows = new int[TextureGrid.height][];
            width = TextureGrid.width;
        }
        needsUpdate = rows[y] == null;
        if (needsUpdate) {
            rows[y] = new int[width];
        }
        return rows[y];
    }
}
