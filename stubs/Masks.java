// Stands in for the jaclib texture colour-source token of the jaclib toolkit.
final class Masks {
    static Offsets texture = new Offsets();
}
