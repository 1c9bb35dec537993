/**
 * Plain record of three vertex indices and the x, y, z coordinates of each.
 */
final class JitTrack {
    int vertexA;
    int vertexB;
    int vertexC;
    int xA;
    int yA;
    int zA;
    int xB;
    int yB;
    int zB;
    int xC;
    int yC;
    int zC;
}
