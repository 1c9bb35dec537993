/**
 * Holds one static RenderItem array, null until assigned.
 */
final class BackItems {
    static RenderItem[] items;
}
