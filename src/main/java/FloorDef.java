final class FloorDef {
    int textureId = -1;
    int colorA = -1;
    int colorB = -1;

    final void decode(ByteStream stream) {
        for (int opcode = stream.readUnsignedByte((byte) 10); opcode != 0; opcode = stream.readUnsignedByte((byte) 10)) {
            if (opcode == 1) {
                colorB = toHsl(stream.readMedium(0));
            } else if (opcode == 2) {
                textureId = stream.readUnsignedShort(false);
            } else if (opcode == 3) {
                colorA = toHsl(stream.readMedium(0));
            }
        }
    }

    private static final int toHsl(int rgb) {
        double red = (rgb >> 16 & 255) / 255.0;
        double green = (rgb >> 8 & 255) / 255.0;
        double blue = (rgb & 255) / 255.0;
        double min = Math.min(red, Math.min(green, blue));
        double max = Math.max(red, Math.max(green, blue));
        double lightness = (min + max) / 2.0;
        double saturation = 0.0;
        double hue = 0.0;
        if (min != max) {
            saturation = lightness < 0.5 ? (max - min) / (max + min) : (max - min) / (2.0 - max - min);
            if (red == max) {
                hue = (green - blue) / (max - min);
            } else if (green == max) {
                hue = 2.0 + (blue - red) / (max - min);
            } else {
                hue = 4.0 + (red - green) / (max - min);
            }
            hue /= 6.0;
            if (hue < 0.0) {
                hue += 1.0;
            }
        }
        return ((int) (hue * 64.0) & 63) << 10 | (int) Math.round(saturation * 7.0) << 7 | (int) Math.round(lightness * 127.0);
    }
}
