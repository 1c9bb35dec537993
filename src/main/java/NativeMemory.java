/*
 * Declares an Indexed memory object that reports mapping, sets protection and allocates jaclib
 * Buffers.
 */
import jaclib.memory.Buffer;

interface NativeMemory extends Indexed {
    boolean isMapped(int i);

    void setProtected(int i, boolean b);

    Anchors getHandle(byte b);

    void release(byte b);

    Buffer allocateBuffer(int i, boolean b);
}
