// Stands in for jaclib.memory.Buffer, a native memory block this machine lacks: a plain byte array.
package jaclib.memory;

public class Buffer implements Source {
    private final byte[] bytes;

    public Buffer(int size) {
        bytes = new byte[size];
    }

    public int getSize() {
        return bytes.length;
    }

    public void a(byte[] source, int sourceOffset, int offset, int length) {
        System.arraycopy(source, sourceOffset, bytes, offset, length);
    }

    public void get(byte[] target, int offset, int targetOffset, int length) {
        System.arraycopy(bytes, offset, target, targetOffset, length);
    }
}
