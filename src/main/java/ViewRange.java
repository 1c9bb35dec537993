/**
 * Holds one static radius value shared across the program.
 */
final class ViewRange {
    static int radius;
}
