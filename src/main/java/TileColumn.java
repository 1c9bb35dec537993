/**
 * A tile node holding its level, a linked column, three scene entities and a chain of collider
 * objects.
 */
final class TileColumn {
    int level;
    TileColumn linked;
    SceneEntity location;
    SceneEntity wall;
    SceneEntity attachedObject;
    ColliderNode objects;

    TileColumn(int level) {
        this.level = level;
    }
}
