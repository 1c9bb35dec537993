/**
 * Holds a static array of Region objects shared across the program.
 */
final class ScreenRegions {
    static Region[] regions;
}
