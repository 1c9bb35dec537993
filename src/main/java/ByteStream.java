/**
 * Reads and writes big-endian values at a cursor into one byte array, moving position past each
 * value. Nothing checks bounds, so running past the end throws ArrayIndexOutOfBoundsException, and
 * the multi-byte reads move position before they index. readVarInt and writeDelta are counterparts
 * that use seven bits per byte.
 */
final class ByteStream {
    byte[] bytes;
    int position;

    ByteStream(byte[] bytes) {
        this.bytes = bytes;
        this.position = 0;
    }

    final byte readByte(int guard) {
        return bytes[position++];
    }

    final int readUnsignedByte(byte guard) {
        return bytes[position++] & 0xff;
    }

    final int readUnsignedShort(boolean guard) {
        position += 2;
        return (bytes[position - 2] & 0xff) << 8 | bytes[position - 1] & 0xff;
    }

    final int readMedium(int guard) {
        position += 3;
        return (bytes[position - 3] & 0xff) << 16 | (bytes[position - 2] & 0xff) << 8 | bytes[position - 1] & 0xff;
    }

    final int readInt(int guard) {
        position += 4;
        return (bytes[position - 4] & 0xff) << 24 | (bytes[position - 3] & 0xff) << 16 | (bytes[position - 2] & 0xff) << 8 | bytes[position - 1] & 0xff;
    }

    /**
     * A first byte below 128 gives a one-byte value from 0 to 127; otherwise two bytes less 32768
     * give 0 to 32767, e.g. 0x80 0x05 gives 5.
     */
    final int readSmart(byte guard) {
        int peek = bytes[position] & 0xff;
        return peek < 128 ? readUnsignedByte((byte) 10) : readUnsignedShort(false) - 32768;
    }

    /**
     * One byte gives -64 to 63, e.g. 0x40 gives 0; two bytes less 49152 give -16384 to 16383.
     */
    final int readSignedValue(byte guard) {
        int peek = bytes[position] & 0xff;
        return peek < 128 ? readUnsignedByte((byte) 10) - 64 : readUnsignedShort(false) - 49152;
    }

    /**
     * The most significant group comes first, and a set high bit means more bytes follow: 0x82
     * 0x2C gives 2 << 7 | 44 = 300.
     */
    final int readVarInt(int guard) {
        int value = 0;
        int part;
        do {
            part = readUnsignedByte((byte) 10);
            value = value << 7 | part & 0x7f;
        } while (part >= 128);
        return value;
    }

    /**
     * Reads up to a zero byte, which is consumed but not included in the string; with no zero byte
     * it runs off the end.
     */
    final String readString(byte guard) {
        int start = position;
        while (bytes[position++] != 0) {
        }
        return new String(bytes, start, position - start - 1, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    final void readBytes(int guard, int offset, int length, byte[] destination) {
        System.arraycopy(bytes, position, destination, offset, length);
        position += length;
    }

    final void writeByte(int value, byte guard) {
        bytes[position++] = (byte) value;
    }

    final void writeShort(int value, boolean guard) {
        bytes[position++] = (byte) (value >> 8);
        bytes[position++] = (byte) value;
    }

    final void writeTag(int guard, int value) {
        bytes[position++] = (byte) (value >> 24);
        bytes[position++] = (byte) (value >> 16);
        bytes[position++] = (byte) (value >> 8);
        bytes[position++] = (byte) value;
    }

    /**
     * Skips leading zero groups, then writes each higher group with bit 7 set and the low seven
     * bits last, so 300 becomes 0x82 0x2C.
     */
    final void writeDelta(int guard, int value) {
        for (int shift = 28; shift > 0; shift -= 7) {
            if ((value >>> shift) != 0) {
                writeByte(value >>> shift | 0x80, (byte) 0);
            }
        }
        writeByte(value & 0x7f, (byte) 0);
    }

    /**
     * Back-fills a big-endian length into the four bytes reserved just before a body of length
     * bytes that ends at position, e.g. position 20 and length 6 write at 10.
     */
    final void writeVar(int length, int guard) {
        int at = position - length - 4;
        bytes[at] = (byte) (length >> 24);
        bytes[at + 1] = (byte) (length >> 16);
        bytes[at + 2] = (byte) (length >> 8);
        bytes[at + 3] = (byte) length;
    }
}
