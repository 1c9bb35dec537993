/**
 * Maps a type and a key to one Job, creating the inner table and the job on first request;
 * synchronized, so concurrent callers asking for the same pair get the same instance.
 */
final class ResourceLoader {
    private static final IntSparseArray jobsByType = new IntSparseArray(16);

    static final synchronized Job lookup(int type, int guard, long key) {
        IntSparseArray jobs = (IntSparseArray) jobsByType.get(type, -1);
        if (jobs == null) {
            jobs = new IntSparseArray(16);
            jobsByType.put(jobs, type, -1);
        }
        Job job = (Job) jobs.get(key, -1);
        if (job == null) {
            job = new Job();
            jobs.put(job, key, -1);
        }
        return job;
    }
}
