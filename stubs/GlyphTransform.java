// Stands in for the GL toolkit's mask region: a RasterSource held as an OpenGL texture.
final class GlyphTransform extends RasterSource {
    final Texture texture;

    GlyphTransform(Texture texture) {
        this.texture = texture;
    }
}
