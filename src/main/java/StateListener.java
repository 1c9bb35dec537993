/**
 * Callback interface taking byte events, reporting activity per event and setting two flags.
 */
interface StateListener {
    
    void onEvent(byte event);
    
    boolean isActive(byte event);
    
    void setFlags(boolean first, boolean second);
}
