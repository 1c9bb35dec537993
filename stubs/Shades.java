// Stands in for the jaclib blend combine mode token of the jaclib toolkit.
final class Shades {
    static Tints blendMode = new Tints();
}
