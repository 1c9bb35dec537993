/**
 * Final class with no fields or methods.
 */
final class Filter {
}
