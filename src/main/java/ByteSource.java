/**
 * Declares reads of a long, a bit field, an int and bytes.
 */
interface ByteSource {
    public abstract long readLong(byte b);

    public abstract int readBits(int i);

    public abstract int readInt(boolean b);

    public abstract void readBytes(byte[] bs, int i, boolean b, int i3);
}
