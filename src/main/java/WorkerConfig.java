/**
 * Holds the configured worker count as a static int.
 */
final class WorkerConfig {
    static int workerCount;
}
