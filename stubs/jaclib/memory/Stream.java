// Stands in for jaclib.memory.Stream, a jaclib writer of values into a memory block: writes into a Buffer.
package jaclib.memory;

import java.nio.ByteOrder;

public class Stream {
    private final Buffer buffer;
    private final byte[] pending;
    private int position;

    public Stream(Buffer buffer) {
        this.buffer = buffer;
        this.pending = new byte[buffer.getSize()];
    }

    public static boolean a() {
        return ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
    }

    public void a(float value) {
        int bits = Float.floatToRawIntBits(value);
        pending[position++] = (byte) (bits >> 24);
        pending[position++] = (byte) (bits >> 16);
        pending[position++] = (byte) (bits >> 8);
        pending[position++] = (byte) bits;
    }

    public void b(float value) {
        int bits = Float.floatToRawIntBits(value);
        pending[position++] = (byte) bits;
        pending[position++] = (byte) (bits >> 8);
        pending[position++] = (byte) (bits >> 16);
        pending[position++] = (byte) (bits >> 24);
    }

    /**
     * Values written so far reach the Buffer only here, copied from its start.
     */
    public void b() {
        buffer.a(pending, 0, 0, position);
    }
}
