/**
 * Reads long, int and short values, each call taking a byte argument, and copies byte ranges into
 * out.
 */
interface DataSource {

    public abstract long readLong(byte b);

    public abstract int readInt(byte b);

    public abstract int readShort(byte b);

    public abstract void readBytes(int off, int len, int positionIndex, byte out[]);

}
