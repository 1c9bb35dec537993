final class Offsets {
    static Offsets constant;
    int[] points;
    int outlineColor;
    int shading;
    int scaleS;
    int scaleE;
    int[] palette;
    byte[] paletteIndex;
}
