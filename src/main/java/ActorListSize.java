/**
 * Holds one static int count, shared program-wide and starting at zero.
 */
final class ActorListSize {
    static int count;
}
