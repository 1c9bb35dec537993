/**
 * Appends a new RenderItem built from the arguments to DrawList.items at DrawListSize.count, then
 * advances the count. The array must already have room for that slot.
 */
final class EntityRenderer {
    static final void render(EntityState entity, int primaryFrame, int mode, AnimationSequence primarySequence,
            int guard, int unused, AnimationSequence secondarySequence, int secondaryFrame) {
        DrawList.items[DrawListSize.count++] = new RenderItem(entity, primaryFrame, primarySequence,
                secondaryFrame, secondarySequence, mode);
    }
}
