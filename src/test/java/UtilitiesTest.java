/*
 * Tests small helpers one at a time: NodeCursor's walk over a NodeList and its dispatch of an
 * EntityState, NanoClock, BufferStore, ResourceTask.submit, ConfigState.checkFlag and CursorHook.
 * Several tests write static fields directly (AnimationSequenceCache.entries, DrawList,
 * DrawListSize) and read results back from static fields such as those of User32.
 */
import static org.junit.Assert.*;

import com.ms.win32.User32;
import java.awt.Component;
import java.awt.Cursor;
import org.junit.Test;

public class UtilitiesTest {
    @Test
    public void nodeCursorGivesBothNodesThenNull() {
        NodeList list = new NodeList();
        // An empty list gives null; with two nodes, the cursor returns them in insertion order and
        // then null.
        assertNull(new NodeCursor(list).advanceHead(100));
        ResourceBase first = new ResourceBase();
        ResourceBase second = new ResourceBase();
        list.add(first, true);
        list.add(second, true);
        NodeCursor cursor = new NodeCursor(list);
        assertSame(first, cursor.advanceHead(100));
        assertSame(second, cursor.getNext(1122));
        assertNull(cursor.getNext(1122));
    }

    @Test
    public void dispatchAppliesACachedSequenceAndRendersWhenThereIsNone() {
        EntityState entity = new EntityState();
        entity.sequenceId = 5;
        entity.primaryQueue = new int[] {11};
        entity.secondaryQueue = new int[] {22};
        entity.mode = 3;
        AnimationSequence sequence = new AnimationSequence(new int[] {4, 5});
        AnimationSequenceCache.entries.put(sequence, 5, 0);
        DrawList.items = new RenderItem[2];
        DrawListSize.count = 0;
        // Sequence id 5 is cached, so three dispatches only step its frame, leaving frame 1, and
        // add nothing to the draw list.
        NodeCursor.dispatch(entity, (byte) 0);
        NodeCursor.dispatch(entity, (byte) 0);
        NodeCursor.dispatch(entity, (byte) 0);
        assertEquals(1, sequence.frame);
        assertEquals(0, DrawListSize.count);
        entity.sequenceId = 6;
        // Id 6 is not cached, so dispatch stores a RenderItem at DrawList.items[0] holding the
        // entity, the first entries of both queues and the mode.
        NodeCursor.dispatch(entity, (byte) 0);
        assertEquals(1, DrawListSize.count);
        RenderItem item = DrawList.items[0];
        assertSame(entity, item.entity);
        assertEquals(11, item.primaryFrame);
        assertEquals(22, item.secondaryFrame);
        assertEquals(3, item.mode);
    }

    @Test
    public void nanoClockAdvances() throws InterruptedException {
        Clock clock = new NanoClock();
        long start = clock.elapsedNanos((byte) 15);
        Thread.sleep(2);
        // Sleeping 2 ms must advance the clock by at least 2,000,000 ns.
        assertTrue(clock.elapsedNanos((byte) 15) - start >= 2000000L);
    }

    @Test
    public void bufferStoreGivesBackTheBytesASliceAndNullForAWrongCheck() {
        BufferStore store = new BufferStore();
        store.fill((byte) 0, new byte[] {1, 2, 3, 4, 5});
        // read returns 3 bytes from offset 1. A check value of 0, or readAll(false), gives null.
        assertArrayEquals(new byte[] {2, 3, 4}, store.read(1, -137, 3));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, store.readAll(true));
        assertNull(store.read(1, 0, 3));
        assertNull(store.readAll(false));
    }

    @Test
    public void submitRunsTheJobForItsKey() {
        int[] runs = new int[2];
        // The second key lacks the high word 3 << 32, so submit(7, ..., 3) must run only the first
        // job. Key 8 has no job, and submit only has to return.
        ResourceLoader.lookup(18, 0, 7L | 3L << 32).action = () -> runs[0]++;
        ResourceLoader.lookup(18, 0, 7L).action = () -> runs[1]++;
        ResourceTask.submit(7, (byte) 100, 3);
        assertArrayEquals(new int[] {1, 0}, runs);
        ResourceTask.submit(8, (byte) 100, 3);
    }

    @Test
    public void checkFlagAnswersBit15() {
        // 0x8001 has bit 15 set, while 0x17fff sets bits 0 to 14 and 16 but not 15.
        assertTrue(ConfigState.checkFlag(0, (byte) -20, 0x8001));
        assertFalse(ConfigState.checkFlag(0, (byte) -20, 0x17fff));
    }

    @Test
    public void cursorHookCallsReachTheWindowsStandIn() {
        CursorHook hook = new CursorHook();
        hook.setCursorPosition(40, 30, 101024);
        assertEquals(40, User32.cursorX);
        assertEquals(30, User32.cursorY);
        Component component = new Component() {
        };
        component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Unhooked, User32.cursor stays 0. Hooking sets it and resets the component to the default
        // cursor, and unhooking again returns it to 0.
        hook.hookComponent(false, 120, component);
        assertEquals(0, User32.cursor);
        hook.hookComponent(true, 120, component);
        assertNotEquals(0, User32.cursor);
        assertEquals(Cursor.DEFAULT_CURSOR, component.getCursor().getType());
        hook.hookComponent(false, 120, component);
        assertEquals(0, User32.cursor);
    }
}
