/**
 * Holds one static Actor array shared across the program, null until something assigns it.
 */
final class ActorList {
    static Actor[] actors;
}
