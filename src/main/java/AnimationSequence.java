/**
 * apply steps frame by one modulo frames.length, so a three-frame sequence cycles 1, 2, 0.
 */
final class AnimationSequence extends ResourceBase {
    final int[] frames;
    int frame;

    AnimationSequence(int[] frames) {
        this.frames = frames;
    }

    final void apply(int guard) {
        frame = (frame + 1) % frames.length;
    }
}
