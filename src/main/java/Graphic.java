/**
 * Immutable holder of a single SpriteCanvas.
 */
final class Graphic {
    final SpriteCanvas sprite;

    Graphic(SpriteCanvas sprite) {
        this.sprite = sprite;
    }
}
