/**
 * Circular queue of particles around a sentinel, using only queueNext and queuePrev. The sentinel
 * is an anonymous subclass because ParticleBase is abstract, and first and next share one cursor.
 */
final class ParticleQueue {
    private final ParticleBase sentinel = new ParticleBase() {
    };
    private ParticleBase cursor;

    ParticleQueue() {
        sentinel.queueNext = sentinel;
        sentinel.queuePrev = sentinel;
    }

    final void add(int guard, ParticleBase particle) {
        // Detaching first means a particle already in a queue is moved rather than linked twice;
        // it is then appended before the sentinel.
        particle.resetState(2);
        particle.queuePrev = sentinel.queuePrev;
        particle.queueNext = sentinel;
        particle.queuePrev.queueNext = particle;
        sentinel.queuePrev = particle;
    }

    final void clear(byte guard) {
        while (sentinel.queueNext != sentinel) {
            // Each call unlinks the current head, so the loop ends when the sentinel links to
            // itself.
            sentinel.queueNext.resetState(2);
        }
    }

    final ParticleBase first(int guard) {
        cursor = sentinel.queueNext;
        return next(guard);
    }

    final ParticleBase next(int guard) {
        ParticleBase particle = cursor;
        if (particle == null || particle == sentinel) {
            cursor = null;
            return null;
        }
        cursor = particle.queueNext;
        return particle;
    }

    final int size(int guard) {
        int size = 0;
        for (ParticleBase particle = sentinel.queueNext; particle != sentinel; particle = particle.queueNext) {
            size++;
        }
        return size;
    }
}
