/**
 * Immutable wrapper around an int id.
 */
final class FrameTop {
    final int id;

    FrameTop(int id) {
        this.id = id;
    }
}
