/*
 * Exercises the small shared structures, one test each: overlap-aware array copy and fill,
 * IntIndex lookup, a ByteStream write and read round trip, NodeList and IntSparseArray with
 * unlinking, the folder-backed ResourceArchive, and loading every main class with its static
 * initialisers run.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoreStructuresTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void arrayUtilCopiesAndFillsOverlappingRanges() {
        int[] ints = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        // Copies act as if made through a temporary array, whether the ranges overlap forward or
        // backward: moving 0..5 to index 3 yields 0,1,2,0,1,2,3,4,5 rather than repeating 0,1,2.
        ArrayUtil.copy(ints, 0, ints, 3, 6);
        assertArrayEquals(new int[] {0, 1, 2, 0, 1, 2, 3, 4, 5, 9}, ints);
        ArrayUtil.copy(ints, 3, ints, 1, 6);
        assertArrayEquals(new int[] {0, 0, 1, 2, 3, 4, 5, 4, 5, 9}, ints);
        byte[] bytes = {1, 2, 3, 4, 5};
        ArrayUtil.copy(bytes, 1, bytes, 0, 4);
        assertArrayEquals(new byte[] {2, 3, 4, 5, 5}, bytes);
        Object[] objects = {"a", "b", "c"};
        ArrayUtil.copy(objects, 0, objects, 1, 2);
        assertArrayEquals(new Object[] {"a", "a", "b"}, objects);
        // The three-argument fill zeroes 3 entries from index 2, and the four-argument one sets 2
        // entries from index 7 to the value 8.
        ArrayUtil.fill(ints, 2, 3);
        ArrayUtil.fill(ints, 7, 2, 8);
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 4, 5, 8, 8, 9}, ints);
    }

    @Test
    public void intIndexFindsEachKeyAndAnswersMinusOneForAnAbsentOne() {
        int[] keys = {17, -4, 99, 1 << 20, 0};
        IntIndex index = new IntIndex(keys);
        for (int i = 0; i < keys.length; i++) {
            assertEquals(i, index.lookup(keys[i], (byte) -96));
        }
        assertEquals(-1, index.lookup(5, (byte) -96));
        assertEquals(-1, new IntIndex(new int[0]).lookup(5, (byte) -96));
    }

    @Test
    public void byteStreamWritesReadBack() {
        ByteStream out = new ByteStream(new byte[32]);
        out.writeByte(200, (byte) 0);
        out.writeShort(0xBEEF, false);
        out.writeTag(0, 0x12345678);
        out.writeDelta(0, 0x3FFF);
        out.writeDelta(0, 5);
        // The 4 skipped bytes are a gap that writeVar(1, 0) fills afterwards: the int read at that
        // spot gives 1, ahead of the byte 7 written after the gap.
        out.position += 4;
        out.writeByte(7, (byte) 0);
        out.writeVar(1, 0);
        ByteStream in = new ByteStream(out.bytes);
        assertEquals(200, in.readUnsignedByte((byte) 10));
        assertEquals(0xBEEF, in.readUnsignedShort(false));
        assertEquals(0x12345678, in.readInt(-25525));
        assertEquals(0x3FFF, in.readVarInt(0));
        assertEquals(5, in.readVarInt(0));
        assertEquals(1, in.readInt(0));
        assertEquals(7, in.readByte(0));
        // The fixed fields take 1 + 2 + 4 + 4 + 1 = 12 bytes, which leaves 3 for the two varints
        // and gives 15.
        assertEquals(15, in.position);
    }

    @Test
    public void listsAddFindIterateAndUnlink() {
        NodeList list = new NodeList();
        ResourceBase first = new ResourceBase();
        ResourceBase second = new ResourceBase();
        list.add(first, true);
        list.add(second, true);
        assertEquals(2, list.count((byte) 0));
        assertSame(first, list.first(0));
        // Unlinking the node the cursor stands on still lets next move on to the second node.
        first.unlink(-1);
        assertSame(second, list.next(0));
        assertNull(list.next(0));
        assertSame(second, list.first(0));
        assertEquals(1, list.count((byte) 0));

        IntSparseArray table = new IntSparseArray(4);
        table.put(first, 7L, 0);
        // A key of 1L << 40 checks that keys beyond the int range are found.
        table.put(second, 1L << 40, 0);
        assertSame(second, table.get(1L << 40, -1));
        assertNull(table.get(8, -1));
        assertSame(second, table.first(0));
        assertSame(first, table.next(0));
        assertNull(table.next(0));
        // Unlinking a node also removes it from the table.
        first.unlink(-1);
        assertNull(table.get(7, -1));
        table.clear(false);
        assertNull(table.get(7, -1));
    }

    @Test
    public void archiveReturnsAFilesBytesAndNullForAMissingFile() throws Exception {
        File directory = folder.newFolder();
        Files.write(new File(directory, "3-5").toPath(), new byte[] {1, 2});
        Files.write(new File(directory, "3-2").toPath(), new byte[] {9});
        // Files are named group-file. The names file maps the empty name to group 3, whose
        // children come back in ascending order {2, 5} even though 5 was written first.
        Files.write(new File(directory, "names").toPath(), "=3\n".getBytes());
        ResourceArchive archive = new ResourceArchive(directory);
        assertArrayEquals(new byte[] {1, 2}, archive.getFile(5, (byte) 0, 3));
        assertArrayEquals(new byte[] {9}, archive.getGroupData(3, (byte) 82));
        assertArrayEquals(new int[] {2, 5}, archive.children(0, archive.lookup(0, "")));
        assertNull(archive.getFile(4, (byte) 0, 3));
        assertNull(archive.getGroupData(8, (byte) 82));
    }

    @Test
    public void everyClassInitialises() throws Exception {
        // Sorted for a repeatable order; initialize = true runs each class's static initialisers,
        // so any class that throws fails the test.
        String[] names = new File("src/main/java").list();
        Arrays.sort(names);
        for (String name : names) {
            Class.forName(name.replace(".java", ""), true, getClass().getClassLoader());
        }
    }
}
