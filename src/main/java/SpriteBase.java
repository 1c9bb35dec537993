abstract class SpriteBase {
    Geometry toolkit;
    SpriteMeta meta;

    SpriteBase(Geometry toolkit, SpriteMeta meta) {
        this.toolkit = toolkit;
        this.meta = meta;
    }

    abstract void drawSprite(char glyph, int x, int y, int colour, boolean flag);

    abstract void drawSpriteMasked(char glyph, int x, int y, int colour, boolean flag, RasterSource mask, int maskX, int maskY);
}
