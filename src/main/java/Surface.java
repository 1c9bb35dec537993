/**
 * An abstract class with no members, for subclasses to extend.
 */
abstract class Surface {
}
