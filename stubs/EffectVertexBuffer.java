// Stands in for a jaclib vertex buffer of the jaclib toolkit (EffectManager): a memory block locked for writing.
import jaclib.memory.Buffer;
import jaclib.memory.Source;

final class EffectVertexBuffer implements BufferSource {
    Buffer buffer;
    int stride;

    public final boolean allocate(int size, byte guard, int stride) {
        this.buffer = new Buffer(size);
        this.stride = stride;
        return true;
    }

    public final Buffer lock(boolean discard, int guard) {
        return buffer;
    }

    public final boolean unlock(boolean guard) {
        return true;
    }

    public final boolean readInto(int offset, int length, boolean flag, Source source) {
        throw new UnsupportedOperationException();
    }

    public final void writeByte(byte value) {
        throw new UnsupportedOperationException();
    }

    public final int readId(byte bitSize) {
        throw new UnsupportedOperationException();
    }
}
