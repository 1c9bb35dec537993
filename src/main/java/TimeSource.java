/**
 * Declares timeOf, which maps an int code to a long, and isBefore, which compares against another
 * TimeSource.
 */
interface TimeSource {
    long timeOf(int code);

    boolean isBefore(TimeSource other, int code);
}
