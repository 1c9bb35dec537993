import java.util.HashMap;

final class ResourceLoader {
    private static final HashMap<Integer, IntSparseArray> jobsByType = new HashMap<>();

    static final synchronized Job lookup(int type, int guard, long key) {
        IntSparseArray jobs = jobsByType.computeIfAbsent(type, created -> new IntSparseArray(16));
        Job job = (Job) jobs.get(key, -1);
        if (job == null) {
            job = new Job();
            jobs.put(job, key, -1);
        }
        return job;
    }
}
