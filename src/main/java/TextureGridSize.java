/**
 * Sets the texture grid size and its masks, width - 1 and height - 1, which act as bit masks only
 * for power-of-two sizes.
 */
final class TextureGridSize {
    static final void resize(int height, int width, byte guard) {
        TextureGrid.width = width;
        TextureGrid.height = height;
        TextureColumns.mask = width - 1;
        TextureRows.mask = height - 1;
    }
}
