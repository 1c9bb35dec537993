/**
 * An empty class that SourceFontData wraps as its source.
 */
final class SourceData {
}
