// Stands in for a jaclib pixel format token of the jaclib toolkit.
final class Samples {
    static Samples alphaFormat = new Samples();
}
