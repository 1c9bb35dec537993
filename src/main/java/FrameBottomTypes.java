/**
 * Three FrameBottom values with ids 0, 1 and 2. values returns a fresh array copy, so callers
 * cannot reorder the shared array.
 */
final class FrameBottomTypes {
    private static final FrameBottom[] types = {new FrameBottom(0), new FrameBottom(1), new FrameBottom(2)};

    static final FrameBottom[] values(int guard) {
        return types.clone();
    }
}
