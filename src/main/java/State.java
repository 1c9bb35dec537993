class State {
    Object getHandler(byte guard) {
        return null;
    }
}
