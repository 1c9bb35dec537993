final class AudioSetup {
    static int outputMode = 22050;
}
