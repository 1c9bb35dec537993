/*
 * Forwards operations for one handle id to a UiHandler fetched from State with key 55 and kept in
 * a static field. Because the field is static, each new AudioChannel replaces it for every
 * instance, and releaseBackend clears it for all of them.
 */
import java.awt.Component;

final class AudioChannel extends AudioOutput {
    public static void releaseBackend() {
        backend = null;
    }

    final void setVolume(int level) throws Exception {
        try {
            // Levels above 32768 are rejected before the backend sees them.
            if(level > 32768)
                throw new IllegalArgumentException();
        } catch(Exception e) {
            throw e;
        }
        backend.open(level, handle, 22157);
    }

    final void stop() {
        backend.stop((byte) -25, handle);
    }

    AudioChannel(State state, int handleId) {
        backend = (UiHandler) state.getHandler((byte) 55);
        handle = handleId;
    }

    final void start() {
        backend.start((byte) 41, handle);
    }

    final int getPosition() {
        return backend.getPosition(handle, false);
    }

    final void play() {
        backend.write(handle, samples);
    }

    final void attach(Component component) throws Exception {
        backend.attach(component, AudioConfig.stereo, false, AudioSetup.sampleRate);
    }

    private int handle;
    private static UiHandler backend;
}
