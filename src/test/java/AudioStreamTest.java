/*
 * Checks that AudioStream adds its players' byte samples, scaled by 256, into an int buffer across
 * split calls, following a clip's loop and each player's enabled flag. It also checks that
 * AudioChannel writes a mixed buffer to the file named by the sound.out property, as clamped
 * little-endian 16-bit samples. The records are decoded from archives that the builders write into
 * a temporary folder.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioStreamTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds the effects archive in a subfolder and decodes its sound at 0, 0. Each test calls
     * this once, since TemporaryFolder.newFolder rejects a name that already exists.
     */
    private PackedRecord effect() throws Exception {
        SoundEffectBuilder.writeTo(folder.newFolder("effects"));
        return SoundMixer.load(new ResourceArchive(new File(folder.getRoot(), "effects")), 0, 0).toSoundClip();
    }

    @Test
    public void mixesAnEffectAndALoopedClipAndPlaysThemOnTheDevice() throws Exception {
        PackedRecord effectRecord = effect();
        CompressedClipBuilder.writeTo(folder.newFolder("clips"));
        // A null budget decodes the whole clip in this one call.
        PackedRecord clipRecord = BitReader.load(new ResourceArchive(new File(folder.getRoot(), "clips")), 1).decodeAudio(null);
        byte[] effect = effectRecord.samples, clip = clipRecord.samples;
        AudioStream stream = new AudioStream();
        stream.addEffect(new SoundClipPlayer(effectRecord));
        stream.addEffect(new SoundClipPlayer(clipRecord));
        assertEquals(2, stream.size());
        int[] mixed = new int[6000];
        // Two calls of 2500 and 3500 samples cover all 6000, so each player's position must carry
        // over between calls.
        stream.mixInto(mixed, 0, 2500);
        stream.mixInto(mixed, 2500, 3500);
        for (int i = 0; i < mixed.length; i++) {
            // The clip loops from 100 to 800, so past 800 the index wraps with a period of 700: i
            // = 1550 gives 100 + 750 % 700 = 150.
            int looped = i < 800 ? i : 100 + (i - 800) % 700;
            assertEquals((i < effect.length ? effect[i] << 8 : 0) + (clip[looped] << 8), mixed[i]);
        }

        File out = folder.newFile("sound.raw");
        // Set before the channel is made and played, and cleared only after it stops.
        System.setProperty("sound.out", out.getPath());
        AudioChannel channel = new AudioChannel(new State(), 3);
        channel.attach(null);
        channel.setVolume(2048);
        channel.samples = mixed;
        channel.play();
        assertEquals(mixed.length, channel.getPosition());
        channel.start();
        channel.stop();
        System.clearProperty("sound.out");
        byte[] written = Files.readAllBytes(out.toPath());
        assertEquals(mixed.length * 2, written.length);
        for (int i = 0; i < mixed.length; i++) {
            // Each byte pair is a signed little-endian short clamped to the 16-bit range, so a
            // mixed value of 40000 would read back as 32767.
            assertEquals(Math.max(-32768, Math.min(32767, mixed[i])), (short) (written[2 * i] & 0xff | written[2 * i + 1] << 8));
        }
        try {
            channel.setVolume(32769);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void skipsDisabledChildrenAndResamples() throws Exception {
        PackedRecord record = effect();
        byte[] effect = record.samples;
        AudioStream stream = new AudioStream();
        SoundClipPlayer player = new SoundClipPlayer(record);
        stream.addEffect(player);
        int[] mixed = new int[100];
        player.enabled = false;
        stream.mixInto(mixed, 0, 100);
        assertArrayEquals(new int[100], mixed);
        player.enabled = true;
        // The disabled mix still moved the player 100 samples, so skipping 50 more starts the next
        // mix at sample 150.
        stream.skip(50);
        stream.mixInto(mixed, 0, 100);
        for (int i = 0; i < 100; i++) {
            assertEquals(effect[150 + i] << 8, mixed[i]);
        }
        stream.stopEffect(player);
        assertEquals(0, stream.size());

        // Resampling from 22050 to 44100 doubles the sample count and moves the loop points to the
        // new rate, while every even output sample keeps the original byte.
        record.decode(new Unpacker(22050, 44100));
        assertEquals(44100, record.sampleRate);
        assertEquals(effect.length * 2, record.samples.length);
        assertEquals(2204, record.loopStart);
        assertEquals(8820, record.loopEnd);
        for (int i = 0; i < effect.length; i++) {
            assertEquals(effect[i], record.samples[2 * i]);
        }
    }
}
