/**
 * Holds the shared array of Worker objects that WorkerControl stops.
 */
final class WorkerPool {
    static Worker[] workers;
}
