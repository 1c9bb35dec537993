/**
 * Non-final class with no members, open for extension.
 */
class FontData {
}
