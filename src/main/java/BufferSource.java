import jaclib.memory.Buffer;
import jaclib.memory.Source;

interface BufferSource extends Indexed {

   boolean readInto(int offset, int length, boolean flag, Source source);

   boolean isReady(boolean flag);

   void writeByte(byte value);

   boolean matchSlot(int slot, byte value, int index);

   Buffer createBuffer(boolean flag, int size);
}
