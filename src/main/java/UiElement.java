/**
 * Keeps the sprites of a primary and a secondary graphic plus a style; both graphics must be
 * non-null.
 */
class UiElement {
    SpriteCanvas image;
    SpriteCanvas secondaryImage;
    ElementStyle style;

    UiElement(Graphic primary, Graphic secondary, ElementStyle style) {
        this.image = primary.sprite;
        this.secondaryImage = secondary.sprite;
        this.style = style;
    }
}
