/**
 * A FontData holding the SourceData given at construction.
 */
final class SourceFontData extends FontData {
    final SourceData source;

    SourceFontData(SourceData source, boolean flag) {
        this.source = source;
    }
}
