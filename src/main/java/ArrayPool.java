/**
 * Declares an empty final class with no fields, constructors or methods.
 */
final class ArrayPool {
}
