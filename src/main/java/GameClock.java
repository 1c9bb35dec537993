/**
 * Counts 20 ms cycles since class load: elapsed nanoseconds divided by 20,000,000 and cast to int.
 * One second gives 50.
 */
final class GameClock {
    static Clock clock = new NanoClock();
    static long startNanos = clock.elapsedNanos((byte) 15);

    static final int currentCycle(int guard) {
        return (int) ((clock.elapsedNanos((byte) 15) - startNanos) / 20000000L);
    }
}
