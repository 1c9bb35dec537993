/**
 * Resamples byte audio from an input rate to an output rate by linear interpolation, and converts
 * lengths and offsets between the two rates.
 */
final class Unpacker {
    private final int inputRate;
    private final int outputRate;

    Unpacker(int inputRate, int outputRate) {
        this.inputRate = inputRate;
        this.outputRate = outputRate;
    }

    final byte[] remapBytes(int guard, byte[] samples) {
        // Output length scales by outputRate / inputRate; e.g. 11025 to 22050 turns 4 samples into
        // 8, and output 3 lands halfway between inputs 1 and 2.
        byte[] result = new byte[remapOffset(samples.length, 0)];
        for (int i = 0; i < result.length; i++) {
            long position = (long) i * inputRate;
            int index = (int) (position / outputRate);
            int fraction = (int) (position % outputRate);
            // The last input repeats itself as its neighbour; index stays below samples.length
            // because i * inputRate / outputRate < length.
            int next = index + 1 < samples.length ? samples[index + 1] : samples[index];
            result[i] = (byte) (samples[index] + (next - samples[index]) * fraction / outputRate);
        }
        return result;
    }

    final int remapRate(int rate, byte guard) {
        return remapOffset(rate, 0);
    }

    final int remapOffset(int offset, int guard) {
        // Long math keeps offset * outputRate from overflowing before the division.
        return (int) ((long) offset * outputRate / inputRate);
    }
}
