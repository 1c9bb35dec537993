final class WorkerControl {
    static final void stopAll() {
        for (Worker worker : WorkerPool.workers) {
            worker.stop();
        }
    }
}
