/**
 * Shared item count, zero at start.
 */
final class ItemQueueSize {
    static int count;
}
