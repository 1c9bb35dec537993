/*
 * Decodes the clip that CompressedClipBuilder writes and checks its header and signal shape:
 * silence from the short packets, a line repeating every 128 samples, doubled amplitude for the
 * value-2 packets, and its sign changes and peak level. It then decodes the clip again under a
 * budget and expects the same samples.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BitReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void decodesACompressedClip() throws Exception {
        File archive = folder.getRoot();
        Files.write(new File(archive, "1-0").toPath(), CompressedClipBuilder.clip());
        // The shared setup is released and only the clip file exists, so without group 0's setup
        // load answers null.
        BitReader.releaseStatics();
        assertNull(BitReader.load(new ResourceArchive(archive), 1));
        CompressedClipBuilder.writeTo(archive);
        PackedRecord clip = BitReader.load(new ResourceArchive(archive), 1).decodeAudio(null);
        assertEquals(22050, clip.sampleRate);
        assertEquals(880, clip.samples.length);
        assertEquals(100, clip.loopStart);
        assertEquals(800, clip.loopEnd);
        assertTrue(clip.looped);
        byte[] s = clip.samples;
        int changes = 0, peak = 0;
        for (int i = 0; i < 496; i++) {
            assertTrue(i >= 32 || s[i] == 0);
            assertTrue(i < 112 || i >= 368 || s[i] == s[i + 128]);
            assertTrue(i < 240 || i >= 368 || Math.abs(s[i + 512] - 2 * s[i]) <= 1);
            peak = Math.max(peak, i < 112 || i >= 240 ? 0 : Math.abs(s[i]));
            changes += i > 112 && s[i] > 0 != s[i - 1] > 0 ? 1 : 0;
        }
        // bin 7 of a 256-sample block: 7.5 cycles per block, plus the quarter turn each 128-sample hop adds
        assertEquals(3 * 2 * 4, changes);
        // a line of value 1 sounds at the floor's level: floor value 220 of 255 is 1.0649863^-35 of full scale
        assertEquals(128 * Math.pow(1.0649863, -35), peak, 1.5);

        // Each call gets 100 units of budget and returns null until the clip is complete; needing
        // more than five calls shows the work was split.
        BitReader reader = BitReader.load(new ResourceArchive(archive), 1);
        int[] budget = {100};
        int calls = 1;
        PackedRecord part;
        while ((part = reader.decodeAudio(budget)) == null) {
            budget[0] = 100;
            calls++;
        }
        assertTrue(calls > 5);
        assertArrayEquals(s, part.samples);
    }
}
