/**
 * A scene node chained through next, with accessors that return its stored drawable flag, fixed
 * flag and collider as they are.
 */
class SceneEntity {
    static int[] splitPositions;
    SceneEntity next;
    boolean drawable;
    boolean fixed;
    Collider collider;

    final boolean isDrawable(int guard) {
        return drawable;
    }

    final boolean isStatic(byte guard) {
        return fixed;
    }

    final Collider getCollider(boolean guard, Geometry geometry) {
        return collider;
    }
}
