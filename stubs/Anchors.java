// Stands in for a jaclib texture kind token of the jaclib toolkit.
final class Anchors {
    static Anchors textureKind = new Anchors();
}
