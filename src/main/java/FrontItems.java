/**
 * Shared array of render items, null until assigned.
 */
final class FrontItems {
    static RenderItem[] items;
}
