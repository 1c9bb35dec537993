/**
 * Immutable pairing of an entity with two animation sequences, each with its frame, and a mode;
 * every field is set once in the constructor.
 */
final class RenderItem {
    final EntityState entity;
    final int primaryFrame;
    final AnimationSequence primarySequence;
    final int secondaryFrame;
    final AnimationSequence secondarySequence;
    final int mode;

    RenderItem(EntityState entity, int primaryFrame, AnimationSequence primarySequence, int secondaryFrame,
            AnimationSequence secondarySequence, int mode) {
        this.entity = entity;
        this.primaryFrame = primaryFrame;
        this.primarySequence = primarySequence;
        this.secondaryFrame = secondaryFrame;
        this.secondarySequence = secondarySequence;
        this.mode = mode;
    }
}
