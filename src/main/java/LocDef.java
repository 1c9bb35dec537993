/**
 * Location definition read from an opcode stream that ends at opcode 0. Opcode 7 sets a variable
 * and a table of variant ids. resolveVariant scores that variable and loads the matching variant
 * through the loader that created this definition.
 */
final class LocDef {
    LocDefLoader loader;
    /**
     * Fields set to -1 mean "not supplied", and scale defaults to 1 on both axes.
     */
    int modelIndex = -1;
    int id = -1;
    boolean rotatable;
    boolean mirrorSet;
    boolean mirrored;
    int rotation;
    int scaleX = 1;
    int scaleY = 1;
    int kind;
    int variable = -1;
    int[] variants;

    final void decode(ByteStream stream) {
        for (int opcode = stream.readUnsignedByte((byte) 10); opcode != 0; opcode = stream.readUnsignedByte((byte) 10)) {
            if (opcode == 1) {
                modelIndex = stream.readUnsignedShort(false);
            } else if (opcode == 2) {
                rotatable = true;
            } else if (opcode == 3) {
                scaleX = stream.readUnsignedByte((byte) 10);
                scaleY = stream.readUnsignedByte((byte) 10);
            } else if (opcode == 4) {
                kind = stream.readUnsignedByte((byte) 10);
            } else if (opcode == 5) {
                id = stream.readUnsignedShort(false);
            } else if (opcode == 6) {
                mirrorSet = true;
                // mirrorSet records that the stream gave a value, and mirrored holds whether that
                // byte was exactly 1.
                mirrored = stream.readUnsignedByte((byte) 10) == 1;
            } else if (opcode == 7) {
                variable = stream.readUnsignedShort(false);
                // The variant count is one unsigned byte, so at most 255 variants.
                variants = new int[stream.readUnsignedByte((byte) 10)];
                for (int i = 0; i < variants.length; i++) {
                    variants[i] = stream.readUnsignedShort(false);
                    // 65535 is stored as -1, meaning no variant for that value.
                    if (variants[i] == 65535) {
                        variants[i] = -1;
                    }
                }
            }
        }
    }

    /**
     * Requires opcode 7 to have set variants. Returns null when the score is negative, too large,
     * or points at a -1 slot; otherwise it loads that id through loader, which must be set.
     */
    final LocDef resolveVariant(int guard, Scorer scorer) {
        int value = scorer.score(variable, -1);
        if (value < 0 || value >= variants.length || variants[value] == -1) {
            return null;
        }
        return loader.load(variants[value], (byte) 0);
    }
}
