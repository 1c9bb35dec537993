final class Blend {
    static final int mix(int saturation, int hue, boolean guard, int lightness) {
        return (hue >> 2 << 10) + (saturation >> 5 << 7) + (lightness >> 1);
    }
}
