/**
 * Holds a static array of HeightMap objects shared across the program.
 */
final class ScratchLevels {
    static HeightMap[] levels;
}
