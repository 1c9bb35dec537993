/**
 * Maps each int in an array to its position in that array, so a key's index can be found without
 * scanning. The constructor fills an open-addressed table that uses linear probing. Each slot
 * stores the key at 2*slot and its array index at 2*slot+1, and an index of -1 marks an empty
 * slot. lookup walks the same probe sequence and returns the stored index, or -1 when the key is
 * absent. The table never changes after construction.
 */
final class IntIndex {

    private int[] table;
    static int callCount;
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    IntIndex(int[] keys) {
        try {
            // open-addressed table of (key, index) pairs, sized to a power of two above 1.5x the input
            int size = 1;
            // Java uses only the low five bits of a shift count, so this shifts by one and adds
            // half of n. The loop stops at the first power of two above n + n/2: 5 keys give 7 and
            // size 8. size therefore always exceeds n, which leaves at least one empty slot so
            // every probe ends.
            while (keys.length + (keys.length >> 1268352961) >= size) {
                size <<= 1;
            }
            // Two ints per slot, all set to -1 below so that every slot starts empty.
            this.table = new int[size + size];
            for (int slot = 0; slot < size + size; slot++) {
                this.table[slot] = -1;
            }
            for (int index = 0; index < keys.length; index++) {
                // Masking with size-1 keeps negative keys in range as well. A repeated key lands
                // further along the same probe chain, so lookup returns its earliest index.
                int slot = keys[index] & size - 1;
                while (this.table[slot + (slot + 1)] != -1) {
                    slot = size - 1 & 1 + slot;
                }
                this.table[slot + slot] = keys[index];
                this.table[slot + slot + 1] = index;
            }
        } catch (RuntimeException exception) {
            // Failures such as a null array are rethrown wrapped, and the text shows whether keys
            // was null.
            throw ExceptionWrapper.wrapError(exception, (strings[1] + (keys != null ? strings[2] : strings[0]) + ')'));
        }
    }

    final int lookup(int key, byte check) {
        try {
            callCount++;
            // The same one-bit shift as in the constructor applies here: half the table length is
            // size, so mask is size-1.
            int mask = -1 + (this.table.length >> 2118915201);
            try {
                if (check >= -76) {
                    lookup(82, (byte) -96);
                }
            } catch (RuntimeException exception) {
                throw exception;
            }
            int slot = mask & key;
            for (;;) {
                int value = this.table[slot + (slot + 1)];
                // Reaching an empty slot proves the key was never inserted, because insertion
                // would have stopped at or before this slot.
                if (value == -1) {
                    return -1;
                }
                if (this.table[slot + slot] == key) {
                    return value;
                }
                slot = mask & 1 + slot;
            }
        } catch (RuntimeException exception) {
            throw ExceptionWrapper.wrapError(exception, (strings[3] + key + ',' + check + ')'));
        }
    }
    
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] ^= 115;
        return chars;
    }

    /**
     * XORs each character with a key that cycles every five positions, then interns the resulting
     * string.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 73; break;
                case 1: key = 114; break;
                case 2: key = 93; break;
                case 3: key = 54; break;
                default: key = 115; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
