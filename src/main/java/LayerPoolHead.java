/**
 * Shared int index, zero at start.
 */
final class LayerPoolHead {
    static int index;
}
