/**
 * Plain holder of short tables and buffers, offsets, scratch ints and level, depth and mode
 * values, with no methods.
 */
final class Instrument {
    int[] scratchInts;
    short outputBuffer[];
    int[] offsets;
    short[] sampleBuffer;
    short level;
    short phaseTable[];
    short[] windowTable;
    short depth;
    byte mode;
    short[] coeffTable;
    short gainTable[];
    short[] inputBuffer;
    short envelopeTable[];
    short[] filterTable;

    public Instrument() {
    }
}
