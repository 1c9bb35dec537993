/**
 * Reads opcodes until a 0 opcode: 1 sets colorB, 2 sets the texture id, and 3 sets colorA. Colours
 * are stored packed as HSL, and -1 means the value was not supplied.
 */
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
        double[] hsl = Blend.fromRgb(rgb, 255.0);
        // Packs 6 hue bits at bit 10, 3 saturation bits at bit 7 and 7 lightness bits. HSL (0.5,
        // 1.0, 0.5) gives 32<<10 + 7<<7 + 64 = 33728. Hue 1.0 wraps to 0 through the & 63 mask.
        return ((int) (hsl[0] * 64.0) & 63) << 10 | (int) Math.round(hsl[1] * 7.0) << 7 | (int) Math.round(hsl[2] * 127.0);
    }
}
