/**
 * Holds the NativeRenderer it was created with.
 */
final class NativeHandler {
    final NativeRenderer renderer;

    NativeHandler(NativeRenderer renderer) {
        this.renderer = renderer;
    }
}
