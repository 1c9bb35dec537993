/*
 * Copies a byte array into a direct NIO buffer of exactly its size, then reads it back either as a
 * slice or whole. Each read first sets the buffer position, so reads do not depend on the position
 * left by earlier calls.
 */
import java.nio.ByteBuffer;

final class BufferStore extends BufferBase {
   private ByteBuffer buffer;

   final void fill(byte check, byte[] data) {
      try {
         this.buffer = ByteBuffer.allocateDirect(data.length);
         this.buffer.position(0);
         int guard = -22 / ((check + 81) / 43);
         this.buffer.put(data);
      } catch (RuntimeException e) {
         throw e;
      }
   }

   /**
    * Returns null unless check is -137; otherwise ByteBuffer.get throws when offset plus length
    * runs past the capacity.
    */
   final byte[] read(int offset, int check, int length) {
      try {
         if(check != -137) {
            return null;
         } else {
            this.buffer.position(offset);
            byte[] bytes = new byte[length];
            this.buffer.get(bytes, 0, length);
            return bytes;
         }
      } catch (RuntimeException e) {
         throw e;
      }
   }

   /**
    * Reads capacity bytes, which equals the length given to fill, so fill must have run first.
    */
   final byte[] readAll(boolean valid) {
      try {
         if(!valid) {
            return null;
         } else {
            byte[] bytes = new byte[this.buffer.capacity()];
            this.buffer.position(0);
            this.buffer.get(bytes);
            return bytes;
         }
      } catch (RuntimeException e) {
         throw e;
      }
   }
}
