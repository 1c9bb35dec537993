/**
 * Static holder for an update entry point taking a mask and a value.
 */
final class StateUpdater {
    static final void update(int mask, int guard, int value) {
    }
}
