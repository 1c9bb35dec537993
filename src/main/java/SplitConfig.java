/**
 * Holds one static int shared across the program, with no behaviour.
 */
final class SplitConfig {
    static int parts;
}
