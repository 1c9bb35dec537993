/**
 * Shared array of render items. EntityRenderer appends to it at DrawListSize.count.
 */
final class DrawList {
    static RenderItem[] items;
}
