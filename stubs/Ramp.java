// Stands in for the jaclib texture filter token of the jaclib toolkit.
final class Ramp {
    static InputEvent filterMode = new InputEvent();
}
