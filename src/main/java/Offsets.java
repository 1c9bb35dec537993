/**
 * Plain holder of outline points, colour, line, dash and palette settings.
 */
final class Offsets {
    static Offsets constant;
    int[] points;
    int outlineColor;
    int lineWidth;
    int dashLength;
    int gapLength;
    int[] palette;
    byte[] paletteIndex;
}
