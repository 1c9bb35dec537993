/**
 * Queues handles in release and later calls w(false) on each one in process. Both methods are
 * synchronized on the class, so queueing and draining never interleave, and shutdown drains
 * whatever remains.
 */
final class NativeCleaner {
    private static final NodeList pending = new NodeList();

    static final void register(byte guard) {
    }

    static final synchronized void release(Drawable handle, int guard) {
        HandlerHolder holder = new HandlerHolder();
        holder.handler = handle;
        pending.add(holder, true);
    }

    static final synchronized void process(byte guard) {
        // next has already moved past the holder, so unlinking it inside the loop does not end the
        // walk.
        for (HandlerHolder holder = (HandlerHolder) pending.first(0); holder != null; holder = (HandlerHolder) pending.next(0)) {
            holder.unlink(0);
            holder.handler.w(false);
        }
    }

    static final void shutdown(byte guard) {
        process(guard);
    }
}
