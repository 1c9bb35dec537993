/**
 * Abstract source of elapsed nanoseconds. GameClock reads its NanoClock subclass to count cycles.
 */
abstract class Clock {
    abstract long elapsedNanos(byte check);
}
