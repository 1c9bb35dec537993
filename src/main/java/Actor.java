/**
 * Declares an empty final class with no fields, constructors or methods of its own.
 */
final class Actor {
}
