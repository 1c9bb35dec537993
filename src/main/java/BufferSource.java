/*
 * Extends Indexed with calls to lock a Buffer of a given size, unlock it, read a Source into a
 * range and write single bytes.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Source;

interface BufferSource extends Indexed {

   boolean readInto(int offset, int length, boolean flag, Source source);

   boolean unlock(boolean flag);

   void writeByte(byte value);

   boolean allocate(int slot, byte value, int index);

   Buffer lock(boolean flag, int size);
}
