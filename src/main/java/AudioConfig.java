final class AudioConfig {
    static boolean outputRate;
}
