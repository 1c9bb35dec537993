/**
 * Runs on its own thread to bind the geometry to its slot and then park until stopped; stop wakes
 * it and waits for its acknowledgement, both sides handing off through this object's monitor.
 */
final class Worker implements Runnable {
    final int slot;
    final Geometry geometry;
    /**
     * Volatile so other threads see the thread recorded by run.
     */
    volatile Thread thread;
    private boolean stopped;
    private boolean finished;

    Worker(int slot, Geometry geometry) {
        this.slot = slot;
        this.geometry = geometry;
    }

    public final void run() {
        thread = Thread.currentThread();
        geometry.bindThread(slot);
        synchronized (this) {
            // Waiting in a loop and ignoring interrupts means only stop ends the worker.
            while (!stopped) {
                try {
                    wait();
                } catch (InterruptedException interrupted) {
                }
            }
            finished = true;
            notifyAll();
        }
    }

    final synchronized void stop() {
        stopped = true;
        notifyAll();
        // Blocks until run, on the worker's thread, has set finished.
        while (!finished) {
            try {
                wait();
            } catch (InterruptedException interrupted) {
            }
        }
    }
}
