/**
 * Mode constants 0 and 1, plus the current mode.
 */
final class RenderMode {
    static final int standard = 0;
    static final int alternate = 1;
    static int current;
}
