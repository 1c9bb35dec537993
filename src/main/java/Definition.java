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
        double red = (rgb >> 16 & 255) / 256.0;
        double green = (rgb >> 8 & 255) / 256.0;
        double blue = (rgb & 255) / 256.0;
        double min = Math.min(red, Math.min(green, blue));
        double max = Math.max(red, Math.max(green, blue));
        double hueFraction = 0.0;
        double saturationFraction = 0.0;
        double lightness = (min + max) / 2.0;
        if (min != max) {
            saturationFraction = lightness < 0.5 ? (max - min) / (max + min) : (max - min) / (2.0 - max - min);
            if (red == max) {
                hueFraction = (green - blue) / (max - min);
            } else if (green == max) {
                hueFraction = 2.0 + (blue - red) / (max - min);
            } else {
                hueFraction = 4.0 + (red - green) / (max - min);
            }
        }
        hueFraction /= 6.0;
        if (hueFraction < 0.0) {
            hueFraction += 1.0;
        }
        saturation = (int) (saturationFraction * 256.0);
        brightness = (int) (lightness * 256.0);
        weight = (int) ((lightness < 0.5 ? lightness : 1.0 - lightness) * saturationFraction * 512.0);
        if (weight < 1) {
            weight = 1;
        }
        hue = (int) (hueFraction * weight);
    }
}
