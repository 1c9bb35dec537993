/**
 * Shared grid of short ids, null until assigned.
 */
final class OverlayGrid {
    static short[][] ids;
}
