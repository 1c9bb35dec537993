// Stands in for a linked OpenGL program object of the GL toolkit.
final class ShaderProgram {
    final GlState state;
    final long handle;
    final Shader[] shaders;

    ShaderProgram(GlState state, long handle, Shader[] shaders) {
        this.state = state;
        this.handle = handle;
        this.shaders = shaders;
    }
}
