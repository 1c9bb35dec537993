/**
 * Holds a static array of RenderItem objects shared across the program.
 */
final class SideItems {
    static RenderItem[] items;
}
