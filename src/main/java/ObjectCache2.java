final class ObjectCache2 {
    static IntSparseArray entries = new IntSparseArray(64);
}
