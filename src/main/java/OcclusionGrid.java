/**
 * Shared 2D boolean grid, null until assigned.
 */
final class OcclusionGrid {
    static boolean[][] cells;
}
