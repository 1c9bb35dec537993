/**
 * Empty abstract base type that declares no members.
 */
abstract class NativeResource {
}
