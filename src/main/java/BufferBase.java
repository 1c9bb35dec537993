/**
 * Abstract contract: fill takes a byte array, and read and readAll return byte arrays.
 */
abstract class BufferBase {
    abstract void fill(byte check, byte[] data);

    abstract byte[] read(int offset, int check, int length);

    abstract byte[] readAll(boolean valid);
}
