/**
 * Holds one static boolean flag shared across the program.
 */
final class ThreadingState {
    static boolean enabled;
}
