/**
 * Holds the row mask that TextureGridSize.resize sets to height minus one.
 */
final class TextureRows {
    static int mask;
}
