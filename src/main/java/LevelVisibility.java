/**
 * Shared three-dimensional boolean array, null until assigned.
 */
final class LevelVisibility {
    static boolean[][][] visible;
}
