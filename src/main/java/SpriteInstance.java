/**
 * Record keeping a fixed id plus changeable tile and screen coordinates.
 */
final class SpriteInstance extends ResourceBase {
    final int id;
    int tileX;
    int tileY;
    int screenX;
    int screenY;

    SpriteInstance(int id) {
        this.id = id;
    }
}
