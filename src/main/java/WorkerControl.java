/**
 * Stops each pooled worker in order, each call blocking until that worker acknowledges.
 */
final class WorkerControl {
    static final void stopAll() {
        for (int i = 0; i < WorkerPool.workers.length; i++) {
            WorkerPool.workers[i].stop();
        }
    }
}
