// Stands in for a compiled OpenGL shader object of the GL toolkit.
final class Shader {
    final long handle;

    Shader(long handle) {
        this.handle = handle;
    }
}
