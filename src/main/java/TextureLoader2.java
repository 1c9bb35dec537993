final class TextureLoader2 extends FontData {
    final SourceData source;

    TextureLoader2(SourceData source, boolean flag) {
        this.source = source;
    }
}
