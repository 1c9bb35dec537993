/**
 * Returns a new SceneState on every call, sharing nothing.
 */
final class SceneStates {
    static final SceneState create(int guard) {
        return new SceneState();
    }
}
