import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes, bit by bit (least significant bit first), the shared setup BitReader parses and a clip of packets.
 * Setup: blocks of 64 and 256 samples; book 0 scalar (3 entries, codes 0 10 11), book 1 lookup type 1
 * (2 dimensions, values 0 and 1), book 2 lookup type 2 (entry 0 = [0,0], entry 1 = [0,2]); one floor of
 * type 1 (X 0,128,32,96); one residue (type 1, bins 0-128 in partitions of 8, class 1 uses book 1, class 2 book 2);
 * one mapping; mode 0 short, mode 1 long.
 */
public class CompressedClipBuilder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int current, count;

    /**
     * Bits are packed from bit 0 upward within each byte, so bits(6, 4) writes 0, 1, 1, 0.
     */
    CompressedClipBuilder bits(long value, int n) {
        for (int i = 0; i < n; i++) {
            current |= (int) (value >>> i & 1) << count;
            if (++count == 8) {
                out.write(current);
                current = count = 0;
            }
        }
        return this;
    }

    /** Writes a Huffman codeword, first bit first. */
    CompressedClipBuilder code(String codeword) {
        for (char bit : codeword.toCharArray()) {
            bits(bit - '0', 1);
        }
        return this;
    }

    byte[] bytes() {
        // Pads with zero bits to a byte boundary. With 3 bits pending it adds 7 - 10 % 8 = 5 bits;
        // with none pending it adds nothing.
        bits(0, 7 - (count + 7) % 8);
        return out.toByteArray();
    }

    static byte[] setup() {
        CompressedClipBuilder b = new CompressedClipBuilder().bits(6, 4).bits(8, 4).bits(2, 8);
        // Book 0 entry lengths are written minus one, so 0, 1, 1 give lengths 1, 2, 2 and hence
        // codes 0, 10, 11.
        b.bits(0x564342, 24).bits(1, 16).bits(3, 24).bits(0, 1).bits(0, 1).bits(0, 5).bits(1, 5).bits(1, 5).bits(0, 4);
        b.bits(0x564342, 24).bits(2, 16).bits(4, 24).bits(1, 1).bits(1, 5).bits(4, 3).bits(1, 4);
        b.bits(0, 32).bits(768 << 21 | 1 << 20, 32).bits(0, 4).bits(0, 1).bits(0, 1).bits(1, 1);
        b.bits(0x564342, 24).bits(2, 16).bits(2, 24).bits(0, 1).bits(1, 1).bits(1, 1).bits(0, 5).bits(1, 1).bits(0, 5).bits(2, 4);
        b.bits(1L << 31 | 768 << 21 | 1 << 20, 32).bits(768 << 21 | 1 << 20, 32).bits(1, 4).bits(1, 1).bits(1, 2).bits(1, 2).bits(1, 2).bits(3, 2);
        b.bits(0, 6).bits(0, 16);
        b.bits(0, 6).bits(1, 16).bits(1, 5).bits(0, 4).bits(1, 3).bits(1, 2).bits(0, 8).bits(0, 8).bits(1, 8).bits(0, 2).bits(7, 4).bits(32, 7).bits(96, 7);
        b.bits(0, 6).bits(1, 16).bits(0, 24).bits(128, 24).bits(7, 24).bits(2, 6).bits(0, 8);
        b.bits(0, 3).bits(0, 1).bits(1, 3).bits(0, 1).bits(1, 3).bits(0, 1).bits(1, 8).bits(2, 8);
        b.bits(0, 6).bits(0, 16).bits(0, 1).bits(0, 1).bits(0, 2).bits(0, 8).bits(0, 8).bits(0, 8);
        return b.bits(1, 6).bits(0, 1).bits(0, 32).bits(0, 8).bits(1, 1).bits(0, 32).bits(0, 8).bytes();
    }

    /** A packet: short or long block with its neighbours' sizes; floor level 0 means floor unused (silent); else one line at bin 7 drawn from residue class 1 (value 1) or 2 (value 2). */
    static byte[] packet(boolean longBlock, boolean previousLong, boolean nextLong, int floorLevel, int lineClass) {
        CompressedClipBuilder b = new CompressedClipBuilder().bits(0, 1).bits(longBlock ? 1 : 0, 1);
        if (longBlock) {
            b.bits(previousLong ? 1 : 0, 1).bits(nextLong ? 1 : 0, 1);
        }
        if (floorLevel == 0) {
            return b.bits(0, 1).bytes();
        }
        b.bits(1, 1).bits(floorLevel, 8).bits(floorLevel, 8).code("10").code("10");
        // 16 partitions of 8 bins cover bins 0-128, and only partition 0 carries the line. Its
        // class code is 10 for class 1 and 11 for class 2, and the other partitions write 0.
        for (int partition = 0; partition < 16; partition++) {
            b.code(partition != 0 ? "0" : lineClass == 1 ? "10" : "11");
            for (int pair = 0; partition == 0 && pair < 4; pair++) {
                // The fourth pair covers bins 6 and 7 and is the only non-zero entry, so the line
                // falls at bin 7. It takes value 1 from book 1 or value 2 from book 2.
                b.code(lineClass == 1 ? (pair == 3 ? "10" : "00") : pair == 3 ? "1" : "0");
            }
        }
        return b.bytes();
    }

    /** A clip header (rate, length, loop start, loop end or ~loop end when looped, packet count) with its laced packets. */
    static byte[] clip(int rate, int length, int loopStart, int loopEnd, boolean looped, byte[]... packets) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // A looped clip stores ~loopEnd, so 800 is written as -801.
        for (int value : new int[] {rate, length, loopStart, looped ? ~loopEnd : loopEnd, packets.length}) {
            out.writeInt(value);
        }
        for (byte[] packet : packets) {
            // Lengths are laced in chunks of 255 ending with a byte below 255. So 300 is written
            // as 255 then 45, and 255 as 255 then 0.
            for (int left = packet.length; left >= 0; left -= 255) {
                out.writeByte(Math.min(left, 255));
            }
            out.write(packet);
        }
        return bytes.toByteArray();
    }

    /** The test clip: two silent short packets, then long packets with the line at value 1 (4) and at value 2 (3); 880 samples, loop 100-800. */
    static byte[] clip() throws IOException {
        // The third packet marks its previous block as short because it follows the two short
        // silent packets.
        byte[] silent = packet(false, false, false, 0, 0), single = packet(true, true, true, 220, 1);
        return clip(22050, 880, 100, 800, true, silent, silent, packet(true, false, true, 220, 1), single, single, single,
                packet(true, true, true, 220, 2), packet(true, true, true, 220, 2), packet(true, true, true, 220, 2));
    }

    /** Writes the setup as group 0 file 0 and the test clip as group 1 file 0 of an archive folder (the data set's `clips`). */
    static void writeTo(File archive) throws IOException {
        archive.mkdirs();
        // File names are group-file, so "1-0" is group 1 file 0.
        Files.write(new File(archive, "0-0").toPath(), setup());
        Files.write(new File(archive, "1-0").toPath(), clip());
    }
}
