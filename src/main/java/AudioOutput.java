/**
 * Abstract base holding one int sample array, null until assigned.
 */
abstract class AudioOutput {
    int[] samples;
}
