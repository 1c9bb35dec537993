/**
 * entry reverses the bit order of value and keeps its top bits bits. With bits 3 and value 1 it
 * returns 4. pool is sized 1 << PoolSettings.sizeBits when the class loads.
 */
final class Lookup {
    static EntityLayer[] pool = new EntityLayer[1 << PoolSettings.sizeBits];

    static final int entry(int bits, byte guard, int value) {
        return Integer.reverse(value) >>> (32 - bits);
    }
}
