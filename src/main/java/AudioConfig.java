/**
 * Holds one static stereo flag, false until assigned.
 */
final class AudioConfig {
    static boolean stereo;
}
