/**
 * Holds the texture grid width and height read by TextureGenerator.fillRow.
 */
final class TextureGrid {
    static int width;
    static int height;
}
