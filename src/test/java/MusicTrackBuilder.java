/*
 * Encodes test MIDI-like events into the split-stream track format. Each event adds an opcode byte
 * and a variable-length delta. Its operands go into a controller-number stream or one of 21 value
 * sections, mostly as differences from the previous value of the same kind. The channel, last key,
 * velocities, pitch, controller and per-controller values carry across all tracks. So a track's
 * encoding depends on the tracks before it, and events must be packed in playing order. The
 * streams are concatenated in a fixed order and followed by the track count and a 16-bit
 * big-endian division.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Writes the packed track format MusicTrack's constructor reads: opcodes, deltas, controller numbers, value sections, then track count and division. */
public class MusicTrackBuilder {
    static final int NOTE_ON = 0, NOTE_OFF = 1, CONTROLLER = 2, PITCH_WHEEL = 3, PROGRAM = 6, END = 7, TEMPO = 23;

    /** Events are {delta, kind, channel, value1, value2}; tempo is {delta, TEMPO, 0, microseconds per beat}; each track ends with {delta, END}. */
    static byte[] pack(int division, int[][]... tracks) {
        // Streams stay separate until the end, because the format stores all opcodes first, then
        // all deltas, and so on.
        ByteArrayOutputStream opcodes = new ByteArrayOutputStream(), deltas = new ByteArrayOutputStream(), controllers = new ByteArrayOutputStream();
        ByteArrayOutputStream[] sections = new ByteArrayOutputStream[21];
        for (int i = 0; i < 21; i++) {
            sections[i] = new ByteArrayOutputStream();
        }
        int channel = 0, key = 0, onVelocity = 0, offVelocity = 0, pitch = 0, controller = 0;
        int[] controllerValues = new int[128];
        for (int[][] track : tracks) {
            for (int[] e : track) {
                int kind = e[1];
                // The opcode's low bits hold the kind and its high bits hold the channel XORed
                // with the previous channel, so repeating a channel adds 0. Tempo and END carry no
                // channel and leave it unchanged.
                opcodes.write(kind == TEMPO || kind == END ? kind : kind | (channel ^ e[2]) << 4);
                channel = kind == TEMPO || kind == END ? channel : e[2];
                // Writes 7-bit groups from the highest non-zero one down, each with 0x80 as a
                // continuation flag, then the last group without it. For example, 200 gives 0x81
                // then 72. ByteArrayOutputStream.write keeps only the low 8 bits.
                for (int shift = 21; shift > 0; shift -= 7) {
                    if (e[0] >>> shift != 0) {
                        deltas.write(e[0] >>> shift | 0x80);
                    }
                }
                deltas.write(e[0] & 0x7f);
                if (kind == NOTE_ON || kind == NOTE_OFF) {
                    // Keys and velocities are stored as differences, truncated to a byte. Note-on
                    // and note-off velocities keep separate running values and sections.
                    sections[7].write(e[3] - key);
                    key = e[3];
                    sections[kind == NOTE_ON ? 8 : 10].write(e[4] - (kind == NOTE_ON ? onVelocity : offVelocity));
                    onVelocity = kind == NOTE_ON ? e[4] : onVelocity;
                    offVelocity = kind == NOTE_OFF ? e[4] : offVelocity;
                } else if (kind == CONTROLLER) {
                    controllers.write(e[3] - controller);
                    int c = controller = e[3];
                    // Maps the controller number to its value section. Controllers 64, 65 and
                    // 120..123 except 122 share section 0, and every controller not listed falls
                    // back to section 9. Section 14, used here for 0 and 32, also takes program
                    // numbers.
                    int section = c == 0 || c == 32 ? 14 : c == 1 ? 4 : c == 33 ? 11 : c == 7 ? 5 : c == 39 ? 12 : c == 10 ? 6 : c == 42 ? 13
                            : c == 99 ? 16 : c == 98 ? 17 : c == 101 ? 18 : c == 100 ? 19 : c == 64 || c == 65 || c >= 120 && c <= 123 && c != 122 ? 0 : 9;
                    sections[section].write(e[4] - controllerValues[c]);
                    controllerValues[c] = e[4];
                } else if (kind == PITCH_WHEEL) {
                    // The 14-bit wheel value is split into a low 7-bit part in section 15 and a
                    // high part in section 3, each a difference. 8192 gives low 0 and high 64,
                    // which the test sees as e00040.
                    sections[15].write((e[3] & 127) - (pitch & 127));
                    sections[3].write((e[3] >> 7) - (pitch >> 7));
                    pitch = e[3];
                } else if (kind == PROGRAM) {
                    sections[14].write(e[3]);
                } else if (kind == TEMPO) {
                    // Tempo is written as three big-endian bytes, unlike every other value, which
                    // is a difference.
                    sections[20].write(new byte[] {(byte) (e[3] >> 16), (byte) (e[3] >> 8), (byte) e[3]}, 0, 3);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(opcodes.toByteArray());
        out.writeBytes(deltas.toByteArray());
        out.writeBytes(controllers.toByteArray());
        for (ByteArrayOutputStream section : sections) {
            out.writeBytes(section.toByteArray());
        }
        // The track count must fit one byte. The division is written as two bytes, high first.
        out.write(tracks.length);
        out.write(division >> 8);
        out.write(division);
        return out.toByteArray();
    }

    /** The test song at 96 ticks per beat: a tempo track, and notes with bank select, programs, a controller and a pitch wheel on channels 0, 1 and 9. */
    static byte[] song() {
        // Deltas add up to ticks 0, 10, 20, 30 and 40 on the second track. The note-on for key 69
        // with velocity 0 is kept as its own event.
        return pack(96, new int[][] {{0, TEMPO, 0, 500000}, {0, END}}, new int[][] {
            {0, CONTROLLER, 0, 0, 1}, {0, PROGRAM, 0, 5}, {0, PROGRAM, 1, 10}, {0, NOTE_ON, 0, 60, 100},
            {10, NOTE_ON, 1, 67, 90}, {0, NOTE_ON, 1, 69, 0}, {10, CONTROLLER, 0, 7, 100}, {0, PITCH_WHEEL, 0, 8192},
            {10, NOTE_ON, 9, 36, 80}, {10, NOTE_OFF, 0, 60, 64}, {0, NOTE_OFF, 1, 67, 64}, {0, END}});
    }

    /** Writes the test song as group 0 file 0 of an archive folder (the data set's `music`). */
    static void writeTo(File archive) throws IOException {
        // Creates the folder, so writeTo works on a fresh temporary root.
        archive.mkdirs();
        Files.write(new File(archive, "0-0").toPath(), song());
    }
}
