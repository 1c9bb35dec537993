/**
 * Clock subclass backed by System.nanoTime; elapsedNanos returns that reading only when check is
 * 15, and the constant 22 for any other value.
 */
public final class NanoClock extends Clock {
    public NanoClock() {
        try {
            System.nanoTime();
            return;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    final long elapsedNanos(byte check) {
        try {
            if (check != 15)
                return 22L;
            return System.nanoTime();
        } catch (RuntimeException e) {
            throw e;
        }
    }
}
