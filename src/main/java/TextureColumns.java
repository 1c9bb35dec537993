/**
 * Holds the column mask that TextureGridSize.resize sets to width minus one.
 */
final class TextureColumns {
    static int mask;
}
