// Stands in for the GL toolkit's scratch array for OpenGL query results.
final class GlScratch {
    static int[] params = new int[2];
}
