/**
 * Shared array of render items, null until assigned.
 */
final class ItemQueue {
    static RenderItem[] items;
}
