abstract class SpriteBase {
    Geometry toolkit;
    SpriteMeta meta;

    SpriteBase(Geometry toolkit, SpriteMeta meta) {
        this.toolkit = toolkit;
        this.meta = meta;
    }

    // y is the baseline; SpriteBlitter blends a colour whose alpha byte is below 0xff and skips alpha 0, the others ignore it
    final void drawString(String text, int x, int y, int colour) {
        for (int i = 0; i < text.length(); i++) {
            char glyph = text.charAt(i);
            // Alpha is forced to 0xff, so any alpha in colour is ignored here. Subtracting ascent
            // turns the baseline into the glyph top. Each char must be below advances.length.
            drawSprite(glyph, x, y - meta.ascent, 0xff000000 | colour, true);
            x += meta.advances[glyph];
        }
    }

    abstract void drawSprite(char glyph, int x, int y, int colour, boolean solidColour);

    abstract void drawSpriteMasked(char glyph, int x, int y, int colour, boolean solidColour, RasterSource mask, int maskX, int maskY);
}
