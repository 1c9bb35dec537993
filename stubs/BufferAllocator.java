// Stands in for the GL toolkit's allocator of jaclib memory blocks.
import jaclib.memory.Buffer;

final class BufferAllocator {
    final Buffer allocate(int size, boolean guard) {
        return new Buffer(size);
    }
}
