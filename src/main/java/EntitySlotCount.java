/**
 * Shared counter, zero at start.
 */
final class EntitySlotCount {
    static int count;
}
