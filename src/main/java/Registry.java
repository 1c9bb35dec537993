/**
 * Shared sparse array of definitions, created with 64.
 */
final class Registry {
    static IntSparseArray definitions = new IntSparseArray(64);
}
