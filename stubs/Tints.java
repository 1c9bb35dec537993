// Stands in for a jaclib texture-combine mode token of the jaclib toolkit.
final class Tints {
    static Tints defaultMode = new Tints();
}
