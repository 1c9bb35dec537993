/**
 * An empty class; client passes a new instance to SceneRenderer.initialize.
 */
final class SceneHelper {
}
