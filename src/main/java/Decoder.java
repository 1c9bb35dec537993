interface Decoder {
    public abstract boolean hasFlag(int i, byte b);

    public abstract DataBlock getBlock(byte b, int i);

    public abstract int getCount(int i);

    public abstract float[] computeGains(int i, float f, boolean b, boolean b1, int i4, int i5);

    public abstract int[] computeOffsets(byte b, int i, float f, int i4, int i5, boolean b1);

    public abstract int[] computeBands(int i, float f, byte b, int i4, boolean b1, int i5);
}
