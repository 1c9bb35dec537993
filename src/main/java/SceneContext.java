/**
 * Holds one Geometry as a static field shared across the program.
 */
final class SceneContext {
    static Geometry geometry;
}
