final class Codebook {
    int dimensions;
    /**
     * Two ints per node, for bit 0 and bit 1. A positive value is a child node index, a negative
     * value is ~entry for a leaf, and zero is an empty slot.
     */
    private int[] tree;
    /**
     * Stays null when the lookup type is 0, so decodeVector only works for codebooks that carry a
     * lookup table.
     */
    private float[][] vectors;

    Codebook() {
        // Discards the 24-bit leading field.
        BitReader.readBits(24);
        dimensions = BitReader.readBits(16);
        int entryCount = BitReader.readBits(24);
        int[] lengths = new int[entryCount];
        // Ordered form: lengths come as runs of consecutive entries, and each run is one bit
        // longer than the previous run.
        if (BitReader.readBit() != 0) {
            for (int entry = 0, length = BitReader.readBits(5) + 1; entry < entryCount; length++) {
                // The run count's bit width comes from NodeList.ilog applied to the number of
                // entries still unassigned.
                for (int count = BitReader.readBits(NodeList.ilog(entryCount - entry, 16)); count > 0; count--) {
                    lengths[entry++] = length;
                }
            }
        } else {
            // In sparse form each entry is preceded by a presence bit. Absent entries keep length
            // 0, and buildTree skips them.
            boolean sparse = BitReader.readBit() != 0;
            for (int entry = 0; entry < entryCount; entry++) {
                if (!sparse || BitReader.readBit() != 0) {
                    lengths[entry] = BitReader.readBits(5) + 1;
                }
            }
        }
        buildTree(lengths);
        int lookupType = BitReader.readBits(4);
        if (lookupType != 0) {
            float minimum = BitReader.unpackFloat(BitReader.readBits(32));
            float delta = BitReader.unpackFloat(BitReader.readBits(32));
            int valueBits = BitReader.readBits(4) + 1;
            boolean sequence = BitReader.readBit() != 0;
            // Lookup type 1 shares one set of lookupValues values across all dimensions. Any other
            // nonzero type stores dimensions values per entry.
            int lookupCount = lookupType == 1 ? lookupValues(entryCount, dimensions) : entryCount * dimensions;
            int[] multiplicands = new int[lookupCount];
            for (int i = 0; i < lookupCount; i++) {
                multiplicands[i] = BitReader.readBits(valueBits);
            }
            vectors = new float[entryCount][dimensions];
            for (int entry = 0; entry < entryCount; entry++) {
                float last = 0.0F;
                // For type 1 the entry index is read as digits in base lookupCount. With
                // lookupCount 3 and 2 dimensions, entry 5 gives offsets 5/1%3=2 and then 5/3%3=1.
                for (int i = 0, divisor = 1; i < dimensions; i++, divisor *= lookupCount) {
                    int offset = lookupType == 1 ? entry / divisor % lookupCount : entry * dimensions + i;
                    vectors[entry][i] = last + minimum + multiplicands[offset] * delta;
                    // With the sequence flag set, each component adds onto the previous component
                    // of the same vector instead of starting from zero.
                    if (sequence) {
                        last = vectors[entry][i];
                    }
                }
            }
        }
    }

    /**
     * Returns the largest v with v to the power dimensions at most entryCount. The floating-point
     * root is only an estimate, so both loops correct rounding; for example, 81 entries in 4
     * dimensions gives 3.
     */
    private static final int lookupValues(int entryCount, int dimensions) {
        int values = (int) Math.pow(entryCount, 1.0 / dimensions);
        while (Math.pow(values + 1, dimensions) <= entryCount) {
            values++;
        }
        while (Math.pow(values, dimensions) > entryCount) {
            values--;
        }
        return values;
    }

    /**
     * The sum of all lengths plus one bounds how many internal nodes the codewords can need.
     * nodeCount is a one-element array so the recursive calls share and advance a single
     * allocation counter.
     */
    private final void buildTree(int[] lengths) {
        int nodes = 1;
        for (int i = 0; i < lengths.length; i++) {
            nodes += lengths[i];
        }
        tree = new int[nodes * 2];
        boolean[] full = new boolean[nodes];
        int[] nodeCount = {1};
        for (int entry = 0; entry < lengths.length; entry++) {
            if (lengths[entry] > 0) {
                // Entries are placed in index order, and each one takes the first free slot at its
                // depth, trying bit 0 before bit 1.
                place(0, 1, lengths[entry], entry, full, nodeCount);
            }
        }
    }

    /**
     * Tries side 0 first, then side 1. At the target depth it fills an empty slot with a leaf.
     * Above that depth it either creates a new child node from nodeCount or descends into an
     * existing child that is not full. Returns false when no free slot of that length exists under
     * this node.
     */
    private final boolean place(int node, int depth, int length, int entry, boolean[] full, int[] nodeCount) {
        for (int side = 0; side < 2; side++) {
            int child = tree[node * 2 + side];
            boolean placed = false;
            if (child == 0 && depth == length) {
                tree[node * 2 + side] = ~entry;
                placed = true;
            } else if (child == 0) {
                tree[node * 2 + side] = nodeCount[0];
                placed = place(nodeCount[0]++, depth + 1, length, entry, full, nodeCount);
            } else if (child > 0 && !full[child] && depth < length) {
                placed = place(child, depth + 1, length, entry, full, nodeCount);
            }
            if (placed) {
                // After a success, the node is recomputed as full, so later searches skip subtrees
                // with no free slot.
                full[node] = isFull(tree[node * 2], full) && isFull(tree[node * 2 + 1], full);
                return true;
            }
        }
        return false;
    }

    private static final boolean isFull(int child, boolean[] full) {
        // A leaf counts as full and an empty slot never does. Index 0 is the root and is never a
        // child, so zero means empty.
        return child < 0 || child > 0 && full[child];
    }

    final int decodeScalar() {
        int node = 0;
        // Reads one bit per level until it reaches a non-positive slot. A path that ends on an
        // empty slot yields ~0, which is -1.
        while ((node = tree[node * 2 + BitReader.readBit()]) > 0) {
        }
        return ~node;
    }

    final float[] decodeVector() {
        return vectors[decodeScalar()];
    }
}
