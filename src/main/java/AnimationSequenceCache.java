/**
 * Holds one static IntSparseArray, built with argument 64 when the class loads.
 */
final class AnimationSequenceCache {
    static IntSparseArray entries = new IntSparseArray(64);
}
