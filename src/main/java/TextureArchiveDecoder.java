/**
 * Serves texture definitions and pixels from an archive: getGlyph decodes a small opcode record
 * per id and caches it, while getAlphaPixels scales the sprite for an id to the requested size by
 * nearest sampling and gamma-adjusts its colour channels. getPixels makes that result opaque and
 * computeGains spreads it into four 0-to-1 floats per pixel.
 */
final class TextureArchiveDecoder implements Decoder {
    private final ResourceArchive archive;
    private final ObjectCache definitions = new ObjectCache(256);

    TextureArchiveDecoder(ResourceArchive archive) {
        this.archive = archive;
    }

    /**
     * Triggers the load and cache, so true means the definition file exists and was decoded.
     */
    public final boolean isGlyphReady(int id, byte guard) {
        return getGlyph((byte) 0, id) != null;
    }

    public final GlyphData getGlyph(byte guard, int id) {
        GlyphData glyph = (GlyphData) definitions.get(0, id);
        if (glyph == null) {
            byte[] data = archive.getFile(id, (byte) 0, 0);
            if (data == null) {
                return null;
            }
            glyph = new GlyphData();
            ByteStream stream = new ByteStream(data);
            // Reads opcodes until 0: 1 sets a 16-bit colour, 2 marks hidden with no payload, 3
            // reads a format byte.
            for (int opcode = stream.readUnsignedByte((byte) 10); opcode != 0; opcode = stream.readUnsignedByte((byte) 10)) {
                if (opcode == 1) {
                    glyph.colour = (short) stream.readUnsignedShort(false);
                } else if (opcode == 2) {
                    glyph.hidden = true;
                } else if (opcode == 3) {
                    glyph.format = stream.readUnsignedByte((byte) 10);
                }
            }
            definitions.put(glyph, id, (byte) 0);
        }
        return glyph;
    }

    public final int getCount(int guard) {
        return archive.getCount(0, 0);
    }

    public final float[] computeGains(int id, float brightness, boolean flag, boolean flag2, int width, int height) {
        int[] pixels = getAlphaPixels((byte) 0, id, brightness, width, height, flag);
        float[] gains = new float[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            for (int channel = 0; channel < 4; channel++) {
                // Shifts of 16, 8, 0 and (16 - 24) & 31 = 24 give red, green, blue then alpha;
                // e.g. 0x80FF0000 yields 1.0, 0, 0 and about 0.502.
                gains[i * 4 + channel] = (pixels[i] >>> (16 - channel * 8 & 31) & 255) / 255.0F;
            }
        }
        return gains;
    }

    public final int[] getAlphaPixels(byte guard, int id, float brightness, int width, int height, boolean flag) {
        SpriteFrame frame = SpriteFrame.loadSpriteAt(archive, id, 1);
        if (frame == null) {
            return null;
        }
        int[] source = frame.toArgb();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Nearest-neighbour scaling: e.g. a 64-wide frame sampled to width 32 reads source
                // column x * 64 / 32 = 2x, and rows likewise.
                int argb = source[x * frame.getWidth() / width + y * frame.getHeight() / height * frame.getWidth()];
                // Alpha is copied unchanged; adjust masks each shifted value to its low 8 bits, so
                // bits of the other channels do not leak in.
                pixels[x + y * width] = argb & 0xff000000 | adjust(argb >> 16, brightness) << 16 | adjust(argb >> 8, brightness) << 8 | adjust(argb, brightness);
            }
        }
        return pixels;
    }

    public final int[] getPixels(int id, float brightness, byte guard, int width, boolean flag, int height) {
        int[] pixels = getAlphaPixels(guard, id, brightness, width, height, flag);
        // Loops only over a non-null array, so a missing sprite passes null through.
        for (int i = 0; pixels != null && i < pixels.length; i++) {
            pixels[i] |= 0xff000000;
        }
        return pixels;
    }

    private static final int adjust(int channel, float brightness) {
        // Raises the channel, as 0 to 1, to the power brightness: 1.0 keeps it, while channel 128
        // with 2.0 gives 0.502 squared times 255, about 64.
        return (int) (Math.pow((channel & 255) / 255.0, brightness) * 255.0);
    }
}
