/**
 * Plain record of texture settings: colour, format, effect, blending, scroll speeds, brightness,
 * contrast, repeat and mipmap flags, opacity, alpha, filter, animation, frame count and
 * visibility.
 */
final class GlyphData {
    short colour;
    int format;
    byte effect;
    byte effectParam;
    int blendColour;
    boolean blended;
    byte speedU;
    byte speedV;
    byte brightness;
    byte contrast;
    boolean repeatU;
    boolean repeatV;
    boolean mipmapped;
    boolean opaque;
    boolean hasAlpha;
    byte filter;
    boolean animated;
    boolean skybox;
    int frameCount;
    boolean hidden;
}
