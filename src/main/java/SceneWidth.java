/**
 * Holds one static int that client passes as the first height-map dimension.
 */
final class SceneWidth {
    static int tiles;
}
