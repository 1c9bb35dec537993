/**
 * Precomputes RGB for all 65536 packed HSL values, with hue in bits 10 to 15, saturation in bits 7
 * to 9 and lightness in bits 0 to 6. Each part is scaled to 0..1 and converted with the usual HSL
 * formula.
 */
final class Palette {
    static final int[] palette = new int[65536];

    static {
        for (int hsl = 0; hsl < 65536; hsl++) {
            double hue = (hsl >> 10 & 63) / 64.0;
            double saturation = (hsl >> 7 & 7) / 7.0;
            double lightness = (hsl & 127) / 127.0;
            double high = lightness < 0.5 ? lightness * (1.0 + saturation) : lightness + saturation - lightness * saturation;
            double low = 2.0 * lightness - high;
            // Example: 127 has zero hue and saturation and full lightness, so every channel is
            // 255, giving 0xFFFFFF.
            palette[hsl] = channel(low, high, hue + 1.0 / 3.0) << 16 | channel(low, high, hue) << 8 | channel(low, high, hue - 1.0 / 3.0);
        }
    }

    private static final int channel(double low, double high, double hue) {
        // Hue shifted by a third can leave 0..1, so it wraps once.
        if (hue < 0.0) {
            hue += 1.0;
        }
        if (hue > 1.0) {
            hue -= 1.0;
        }
        double value;
        if (hue < 1.0 / 6.0) {
            value = low + (high - low) * 6.0 * hue;
        } else if (hue < 0.5) {
            value = high;
        } else if (hue < 2.0 / 3.0) {
            value = low + (high - low) * (2.0 / 3.0 - hue) * 6.0;
        } else {
            value = low;
        }
        return (int) (value * 255.0 + 0.5);
    }
}
