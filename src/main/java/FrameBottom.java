/**
 * Immutable wrapper around an int id.
 */
final class FrameBottom {
    final int id;

    FrameBottom(int id) {
        this.id = id;
    }
}
