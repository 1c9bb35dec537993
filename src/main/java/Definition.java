/**
 * Reads opcodes until a 0 opcode. Opcode 1 supplies an RGB value that setColour turns into hue,
 * saturation, brightness and a weight.
 */
final class Definition {
    int hue;
    int saturation;
    int brightness;
    int weight;

    final void decode(ByteStream stream, int guard) {
        for (int opcode = stream.readUnsignedByte((byte) 10); opcode != 0; opcode = stream.readUnsignedByte((byte) 10)) {
            if (opcode == 1) {
                setColour(stream.readMedium(127));
            }
        }
    }

    private final void setColour(int rgb) {
        double[] hsl = Blend.fromRgb(rgb, 256.0);
        saturation = Math.min(255, (int) (hsl[1] * 256.0));
        brightness = (int) (hsl[2] * 256.0);
        // The weight is saturation times the lightness's distance to the nearer of 0 or 1, scaled
        // by 512 and kept at least 1. For HSL (0.5, 0.5, 0.25) the weight is 64, so hue becomes
        // 32.
        weight = (int) ((hsl[2] < 0.5 ? hsl[2] : 1.0 - hsl[2]) * hsl[1] * 512.0);
        if (weight < 1) {
            weight = 1;
        }
        hue = (int) (hsl[0] * weight);
    }
}
