/**
 * Holds the current SceneState in a static field; no behaviour.
 */
final class SceneState {
    static SceneState current;
}
