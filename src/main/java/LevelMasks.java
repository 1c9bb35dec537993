/**
 * Shared three-dimensional boolean array, null until assigned.
 */
final class LevelMasks {
    static boolean[][][] masks;
}
