/**
 * Shared int index, zero at start.
 */
final class LayerPoolTail {
    static int index;
}
