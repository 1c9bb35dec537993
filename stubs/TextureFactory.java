// Stands in for the GL toolkit's maker of ARGB textures (a texture upload to OpenGL).
final class TextureFactory {
    static final Texture fromPixels(int[] pixels, int width, int guard, boolean mipmapped, int offset, int height, int stride, GlState state) {
        return new Texture(width, height, pixels, null);
    }
}
