/**
 * Converts between colour forms: mix packs three components into one int by fixed shifts, and
 * fromRgb turns a packed RGB int into HSL fractions.
 */
final class Blend {
    static final int mix(int saturation, int hue, boolean guard, int lightness) {
        // For 8-bit inputs this keeps the top six bits of hue at bit 10, the top three of
        // saturation at bit 7 and the top seven of lightness at bit 0, e.g. hue 128, saturation 64
        // and lightness 100 give 32768 + 256 + 50 = 33074.
        return (hue >> 2 << 10) + (saturation >> 5 << 7) + (lightness >> 1);
    }

    // hue, saturation and lightness fractions of a 24-bit RGB colour whose channels are divided by range
    static final double[] fromRgb(int rgb, double range) {
        double red = (rgb >> 16 & 255) / range;
        double green = (rgb >> 8 & 255) / range;
        double blue = (rgb & 255) / range;
        double min = Math.min(red, Math.min(green, blue));
        double max = Math.max(red, Math.max(green, blue));
        double hue = 0.0;
        double saturation = 0.0;
        double lightness = (min + max) / 2.0;
        if (min != max) {
            saturation = lightness < 0.5 ? (max - min) / (max + min) : (max - min) / (2.0 - max - min);
            // The largest channel picks the hue formula, giving a sextant from -1 to 5 that is
            // divided by six and wrapped; pure red 0xff0000 with range 255 gives hue 0, saturation
            // 1 and lightness 0.5.
            if (red == max) {
                hue = (green - blue) / (max - min);
            } else if (green == max) {
                hue = 2.0 + (blue - red) / (max - min);
            } else {
                hue = 4.0 + (red - green) / (max - min);
            }
        }
        hue /= 6.0;
        return new double[] {hue < 0.0 ? hue + 1.0 : hue, saturation, lightness};
    }
}
