/**
 * Holds one static sample rate field, initialised to 22050.
 */
final class AudioSetup {
    static int sampleRate = 22050;
}
