/**
 * Holds the shared particle pool cursor that World.spawn reads and moves.
 */
final class RingIndex {
    static int poolIndex;
}
