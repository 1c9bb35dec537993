/**
 * Fills sine and cosine tables with 16384 steps per full turn, scaled so 16384 means 1.0; e.g.
 * index 4096 gives sine 16384.
 */
final class TrigTables {
    static final int[] sine = new int[16384];
    static final int[] cosine = new int[16384];

    static {
        for (int i = 0; i < 16384; i++) {
            double angle = i * Math.PI / 8192.0;
            sine[i] = (int) (16384.0 * Math.sin(angle));
            cosine[i] = (int) (16384.0 * Math.cos(angle));
        }
    }
}
