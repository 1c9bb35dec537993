class State {
    private final SoundDevice soundDevice = new SoundDevice();
    Object getHandler(byte guard) {
        return soundDevice;
    }
}
