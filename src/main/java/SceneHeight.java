/**
 * Holds one static int that client passes as the second height-map dimension.
 */
final class SceneHeight {
    static int tiles;
}
