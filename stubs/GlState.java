// Stands in for the OpenGL toolkit this machine lacks: draws through a software Canvas and keeps the texture state its fonts set.
final class GlState extends SurfaceToolkit {
    final BufferAllocator allocator = new BufferAllocator();
    final Texture[] boundTextures = new Texture[2];
    int appliedState;
    int textureUnit;
    int colourCombine;
    int alphaCombine;
    int combineSource;
    int combineOperand;

    GlState(Decoder decoder, int width, int height) {
        super(decoder, width, height);
    }

    final void applyState(int state) {
        appliedState = state;
    }

    final void bindTexture(boolean guard, Texture texture) {
        boundTextures[textureUnit] = texture;
    }

    final void setCombineModes(int colourMode, int alphaMode, boolean guard) {
        colourCombine = colourMode;
        alphaCombine = alphaMode;
    }

    /**
     * The index is ignored, so each call overwrites the one stored source and operand.
     */
    final void setCombineSource(int index, byte guard, int source, int operand) {
        combineSource = source;
        combineOperand = operand;
    }

    final void setTextureUnit(boolean guard, int unit) {
        textureUnit = unit;
    }

    final SpriteBase createTextureSet(SpriteMeta meta, SpriteFrame[] frames, boolean alphaOnly) {
        return new GlyphAtlas(this, meta, frames, alphaOnly);
    }
}
