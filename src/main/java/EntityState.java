/**
 * Holds a sequence id, a mode and two int queues. load tries System.loadLibrary and returns true
 * on success; any Throwable, including link errors, becomes false.
 */
final class EntityState {
    int sequenceId;
    int[] primaryQueue;
    int mode;
    int[] secondaryQueue;

    static final boolean load(String library, int guard) {
        try {
            System.loadLibrary(library);
            return true;
        } catch (Throwable error) {
            return false;
        }
    }
}
