// Stands in for the GL toolkit's loader of byte textures (a texture upload to OpenGL).
final class TextureLoader {
    static final Texture fromBytes(int internalFormat, int width, GlState state, int format, byte[] pixels, boolean mipmapped, boolean repeated, int height) {
        return new Texture(width, height, null, pixels);
    }
}
