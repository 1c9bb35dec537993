import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Writes the sound-effect format SoundMixer reads: up to 10 voices, then loop start and end in ms. */
public class SoundEffectBuilder {
    static final int FILTER = 1, GATE = 2;

    /** Each voice is {waveform 1-4, Hz, duration ms, start ms, FILTER|GATE}. */
    static byte[] effect(int loopStart, int loopEnd, int[]... voices) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Always ten voice slots; an absent voice is a single zero byte.
        for (int i = 0; i < 10; i++) {
            if (i >= voices.length) {
                out.writeByte(0);
                continue;
            }
            int[] v = voices[i];
            // The first envelope takes the waveform and the frequency, with equal start and end.
            // The second holds 65535 across its whole span.
            envelope(out, v[0], v[1], v[1], 0, 0, 65535, 0);
            envelope(out, 0, 0, 0, 0, 65535, 65535, 65535);
            out.writeByte(0);
            out.writeByte(0);
            // GATE adds two form-1 envelopes; without it a single zero byte stands in their place.
            if ((v[4] & GATE) != 0) {
                envelope(out, 1, 25600, 25600, 0, 0, 65535, 0);
                envelope(out, 1, 0, 0, 0, 0, 65535, 0);
            } else {
                out.writeByte(0);
            }
            out.write(new byte[] {100, 64, 0, 0, 0, 0});
            // Duration and start are written as shorts in milliseconds.
            out.writeShort(v[2]);
            out.writeShort(v[3]);
            // Without FILTER a single zero byte marks the filter as absent.
            if ((v[4] & FILTER) != 0) {
                out.write(new byte[] {0x10, 0, 0, 0, 0, 1});
                out.writeShort(49152);
                out.writeShort(8000);
                out.writeShort(40960);
                out.writeShort(4000);
                out.write(new byte[] {2, 0, 0, 0, 0, -1, -1, -1, -1});
            } else {
                out.writeByte(0);
            }
        }
        // The loop bounds follow all ten slots, in milliseconds.
        out.writeShort(loopStart);
        out.writeShort(loopEnd);
        return bytes.toByteArray();
    }

    private static void envelope(DataOutputStream out, int form, int start, int end, int... points) throws IOException {
        out.writeByte(form);
        out.writeInt(start);
        out.writeInt(end);
        // The count is in points, and each point is two shorts.
        out.writeByte(points.length / 2);
        for (int point : points) {
            out.writeShort(point);
        }
    }

    /** The test effect: a 441 Hz square, a filtered and swept sine from 100 ms, a gated saw from 150 ms; loop 50-200 ms. */
    static byte[] effect() throws IOException {
        return effect(50, 200, new int[] {1, 441, 100, 0, 0}, new int[] {2, 300, 100, 100, FILTER}, new int[] {3, 200, 100, 150, GATE});
    }

    /** Writes the test effect as group 0 file 0 of an archive folder (the data set's `effects`). */
    static void writeTo(File archive) throws IOException {
        archive.mkdirs();
        // The file name is group-file, so "0-0" is group 0, file 0.
        Files.write(new File(archive, "0-0").toPath(), effect());
    }
}
