/**
 * Fills masks so that entry n has its low n bits set: masks[0] is 0 and masks[3] is 7.
 */
final class BitMasks {
    static int[] masks = new int[32];

    static {
        for (int bits = 0; bits < 32; bits++) {
            masks[bits] = (1 << bits) - 1;
        }
    }
}
