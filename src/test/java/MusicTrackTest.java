/*
 * Packs the builder's song into an archive, loads it back as a MusicTrack and parses its data with
 * javax.sound.midi. Every event is flattened into a tick:hex string with | after each track, and
 * compared with the expected standard MIDI content. decode() then fills the track's patch cache.
 * The test checks that there are exactly three patches and that each marks only the key it
 * sounded.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MusicTrackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void unpacksToAStandardMidiFileAndListsItsPatches() throws Exception {
        MusicTrackBuilder.writeTo(folder.getRoot());
        MusicTrack track = MusicTrack.load(new ResourceArchive(folder.getRoot()), 0, 0);
        Sequence sequence = MidiSystem.getSequence(new ByteArrayInputStream(track.data));
        // The division type is a float, so it is compared with a tolerance of 0.
        assertEquals(Sequence.PPQ, sequence.getDivisionType(), 0);
        assertEquals(96, sequence.getResolution());
        StringBuilder events = new StringBuilder();
        for (Track t : sequence.getTracks()) {
            for (int i = 0; i < t.size(); i++) {
                MidiEvent event = t.get(i);
                events.append(' ').append(event.getTick()).append(':');
                for (byte b : event.getMessage().getMessage()) {
                    events.append(String.format("%02x", b));
                }
            }
            events.append(" |");
        }
        // 500000 microseconds per beat appears as ff5103 07a120. The velocity-0 note-on survives
        // as 914500, and each track ends with ff2f00.
        assertEquals(" 0:ff510307a120 0:ff2f00 | 0:b00001 0:c005 0:c10a 0:903c64 10:91435a 10:914500 20:b00764 20:e00040"
                + " 30:992450 40:803c40 40:814340 40:ff2f00 |", events.toString());

        track.decode();
        // Channel 0's program 5 follows a bank select of value 1 and is looked up as 16384 + 5.
        // Channel 1's program stays 10, and the drum note on channel 9 is looked up under 128.
        int[] programs = {16384 + 5, 10, 128};
        int[][] keys = {{60}, {67}, {36}};
        int count = 0;
        for (ResourceBase patch = track.patchCache.first(0); patch != null; patch = track.patchCache.next(0)) {
            count++;
        }
        assertEquals(3, count);
        for (int p = 0; p < 3; p++) {
            // Key 69 of program 10 is expected to be unmarked, because its only note-on has
            // velocity 0.
            byte[] sounded = ((Patch) track.patchCache.get(programs[p], 0)).keys;
            for (int k = 0; k < 128; k++) {
                assertEquals("program " + programs[p] + " key " + k, k == keys[p][0] ? 1 : 0, sounded[k]);
            }
        }
    }
}
