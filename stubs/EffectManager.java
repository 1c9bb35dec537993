// Stands in for the jaclib toolkit this machine lacks: draws through a software Canvas and keeps the render state its fonts set.
import jaclib.memory.Buffer;
import jaclib.memory.Stream;

/**
 * Nothing is drawn by drawPrimitives: it keeps only the count and first vertex of the latest draw,
 * next to the buffer and layout bound before it.
 */
final class EffectManager extends SurfaceToolkit {
    static Particle[] particlePool = new Particle[1024];
    final VertexLayout quadLayout = new VertexLayout(20);
    PixelRenderer boundTexture;
    Tints colourCombine;
    Tints alphaCombine;
    Offsets colourSource;
    int constantColour;
    DrawBuffer transform;
    DrawBuffer appliedTransform;
    BufferSource vertexBuffer;
    VertexLayout layout;
    int firstVertex;
    int primitiveCount;

    EffectManager(Decoder decoder, int width, int height) {
        super(decoder, width, height);
    }

    final void beginDraw(int guard) {
        appliedTransform = null;
    }

    final void bindTexture(boolean guard, PixelRenderer texture) {
        boundTexture = texture;
    }

    final void setCombineModes(int guard, Tints colourMode, Tints alphaMode) {
        colourCombine = colourMode;
        alphaCombine = alphaMode;
    }

    final void setColorSource(byte guard, int index, Offsets source) {
        colourSource = source;
    }

    final void setConstantColor(int guard, int colour) {
        constantColour = colour;
    }

    final DrawBuffer getTransform(int guard) {
        transform = new TransformBuffer();
        return transform;
    }

    final void applyTransform(int guard) {
        appliedTransform = transform;
    }

    final void bindVertexBuffer(BufferSource buffer, int stream, byte guard) {
        vertexBuffer = buffer;
    }

    final void bindLayout(VertexLayout layout, int guard) {
        this.layout = layout;
    }

    final void drawPrimitives(int count, ModelFlags type, byte guard, int first) {
        primitiveCount = count;
        firstVertex = first;
    }

    /**
     * Every format is reported as supported, whatever kind and format are asked for.
     */
    final boolean supportsFormat(int guard, Anchors kind, Samples format) {
        return true;
    }

    final PixelRenderer createTexture(boolean mipmapped, int width, int[] pixels, int guard, int height) {
        return new EffectTexture(width, height, pixels, null);
    }

    final PixelRenderer createByteTexture(int width, boolean mipmapped, Samples format, int height, byte guard, byte[] pixels) {
        return new EffectTexture(width, height, null, pixels);
    }

    final BufferSource createVertexBuffer(int guard, boolean dynamic) {
        return new EffectVertexBuffer();
    }

    final Stream openStream(Buffer buffer, boolean guard) {
        return new Stream(buffer);
    }

    final SpriteBase createTextureSet(SpriteMeta meta, SpriteFrame[] frames, boolean alphaOnly) {
        return new GlyphAtlasRenderer(this, meta, frames, alphaOnly);
    }
}
