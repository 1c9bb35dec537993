final class ScratchLevels {
    static Source2[] levels;
}
