/**
 * Owns one SoundDevice, created with the object, and hands it out as its handler.
 */
final class State {
    private final SoundDevice soundDevice = new SoundDevice();

    final Object getHandler(byte guard) {
        return soundDevice;
    }
}
