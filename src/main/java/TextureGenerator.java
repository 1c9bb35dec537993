import java.util.Random;

/**
 * Produces value-noise texture rows: prepare shuffles a seeded 256-entry permutation and derives
 * per-octave weights, then fillRow sums smoothly interpolated lattice values over several octaves
 * for each column of a TextureGrid-sized row. prepare must run after the public settings are set
 * and before fillRow, which reads both arrays it builds.
 */
final class TextureGenerator {
    boolean repeat;
    int scale;
    int seed;
    int octaves;
    int detail;
    private int[] permutation;
    private int[] amplitudes;

    final void prepare(int guard) {
        Random random = new Random(seed);
        permutation = new int[512];
        for (int i = 0; i < 256; i++) {
            permutation[i] = i;
        }
        // Fisher-Yates shuffle driven by the seed, so one seed always gives the same table.
        for (int i = 255; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = permutation[i];
            permutation[i] = permutation[j];
            permutation[j] = swap;
        }
        // Copies the table into its upper half so lattice can index permutation[x] + y, at most
        // 255 + 255, without wrapping.
        System.arraycopy(permutation, 0, permutation, 256, 256);
        amplitudes = new int[octaves];
        int amplitude = 4096;
        for (int octave = 0; octave < octaves; octave++) {
            amplitudes[octave] = amplitude;
            // Weights are 12-bit fixed point starting at 1.0; scale 2048 gives 4096, 2048, 1024,
            // each octave counting half the one before.
            amplitude = amplitude * scale >> 12;
        }
    }

    final void fillRow(int row, int[] out, byte guard) {
        long total = 0;
        for (int i = 0; i < amplitudes.length; i++) {
            total += amplitudes[i];
        }
        for (int x = 0; x < TextureGrid.width; x++) {
            long sum = 0;
            for (int octave = 0; octave < amplitudes.length; octave++) {
                int cells = detail << octave;
                // Cell index sits above bit 12 and the in-cell fraction below; e.g. detail 4 at
                // octave 1 spreads 8 cells across the grid width.
                int u = (int) ((long) x * cells * 4096 / TextureGrid.width);
                int v = (int) ((long) row * cells * 4096 / TextureGrid.height);
                sum += (long) amplitudes[octave] * sample(u, v, cells);
            }
            // Dividing by the weight sum keeps the result within the lattice range 0 to 4080.
            out[x] = (int) (sum / total);
        }
    }

    private final int sample(int u, int v, int cells) {
        // With repeat, coordinates wrap at the octave's cell count, so the last cell blends into
        // the first and the texture tiles across grid edges.
        int wrap = repeat ? cells : 256;
        int x0 = (u >> 12) % wrap;
        int y0 = (v >> 12) % wrap;
        int x1 = (x0 + 1) % wrap;
        int y1 = (y0 + 1) % wrap;
        int fadeX = fade(u & 4095);
        int fadeY = fade(v & 4095);
        int top = lerp(lattice(x0, y0), lattice(x1, y0), fadeX);
        int bottom = lerp(lattice(x0, y1), lattice(x1, y1), fadeX);
        return lerp(top, bottom, fadeY);
    }

    private final int lattice(int x, int y) {
        // Hashes the cell through the table twice, giving 0 to 255 scaled by 16 to 0 to 4080.
        return permutation[permutation[x & 255] + (y & 255)] << 4;
    }

    private static final int fade(int t) {
        // Smoothstep 3t^2 - 2t^3 in 12-bit fixed point; e.g. t = 2048 gives 1024 * 8192 >> 12 =
        // 2048, the midpoint.
        return (t * t >> 12) * (3 * 4096 - 2 * t) >> 12;
    }

    private static final int lerp(int from, int to, int t) {
        return from + ((to - from) * t >> 12);
    }
}
