/*
 * Writes each SoundEffectBuilder effect to a temporary folder as file 3-4, loads it through a
 * ResourceArchive over that folder and checks the synthesised clip's length, loop points and
 * sample shape.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoundMixerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SoundMixer load(byte[] effect) throws Exception {
        Files.write(new File(folder.getRoot(), "3-4").toPath(), effect);
        return SoundMixer.load(new ResourceArchive(folder.getRoot()), 3, 4);
    }

    @Test
    public void synthesisesTheEffectFromAnArchive() throws Exception {
        PackedRecord clip = load(SoundEffectBuilder.effect()).toSoundClip();
        assertEquals(22050, clip.sampleRate);
        // The last voice starts at 150 ms and lasts 100 ms, so the clip is 250 ms, or 5512 samples
        // at 22050 Hz; the loop points convert the same way with truncation, 50 ms giving 1102.
        assertEquals(22050 * 250 / 1000, clip.samples.length);
        assertEquals(1102, clip.loopStart);
        assertEquals(4410, clip.loopEnd);
        int changes = 0;
        // The first 100 ms hold only the 441 Hz square, at 22050 / 441 = 50 samples per period, so
        // each sign run is 25 samples, or 26 where rounding lands. The 44.1 periods give 88
        // changes.
        for (int i = 1, run = 1; i < 2205; i++, run++) {
            if (clip.samples[i] > 0 != clip.samples[i - 1] > 0) {
                assertTrue("half period " + run, run == 25 || run == 26);
                changes++;
                run = 0;
            }
        }
        assertEquals(88, changes);
        int filtered = 0, gated = 0;
        // Samples 2205 to 3306 (100 to 150 ms) hold only the filtered sine, which must reach an
        // amplitude above 20. From sample 4410 (200 ms) only the gated saw is left, and part of it
        // must be zero.
        for (int i = 2205; i < clip.samples.length; i++) {
            filtered = Math.max(filtered, i < 3307 ? Math.abs(clip.samples[i]) : 0);
            gated += i >= 4410 && clip.samples[i] == 0 ? 1 : 0;
        }
        assertTrue(filtered > 20);
        assertTrue(gated > 300 && gated < 900);
    }

    @Test
    public void trimsStartsAndHandlesEmptyAndAbsentEffects() throws Exception {
        // The asserts imply a 40 ms shift: voices at 45 and 100 ms start at samples 110 and 1323,
        // and the clip ends at 150 - 40 = 110 ms, or 2425 samples.
        SoundMixer mixer = load(SoundEffectBuilder.effect(0, 0, new int[] {1, 441, 50, 45, 0}, new int[] {1, 441, 50, 100, 0}));
        assertEquals(2, mixer.trimOffset());
        byte[] samples = mixer.toSoundClip().samples;
        assertEquals(22050 * 110 / 1000, samples.length);
        assertTrue(samples[109] == 0 && samples[110] != 0 && samples[1322] == 0 && samples[1323] != 0);
        // An effect with no voices gives an empty clip, and group 3 file 5, which has no file,
        // loads as null.
        assertEquals(0, load(SoundEffectBuilder.effect(0, 0)).toSoundClip().samples.length);
        assertNull(SoundMixer.load(new ResourceArchive(folder.getRoot()), 3, 5));
    }
}
