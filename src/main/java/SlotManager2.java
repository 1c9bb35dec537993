/**
 * Per-index slot, offset and length lookups, plus geometry attachment and mode setting.
 */
interface SlotManager2 {

    int getLength(int i);

    int getOffset(int i);

    void applyState(boolean flag, Geometry geom);

    void attach(Geometry geom, int i);

    boolean isEnabled(int i);

    void setMode(byte b);

    int getSlot(int i);
}
