/**
 * Three FrameTop values with ids 0, 1 and 2. values returns a fresh array copy, so the shared
 * array stays unchanged.
 */
final class FrameTopTypes {
    private static final FrameTop[] types = {new FrameTop(0), new FrameTop(1), new FrameTop(2)};

    static final FrameTop[] values(byte guard) {
        return types.clone();
    }
}
