final class AudioStream extends SoundFilter {
    /**
     * pendingQueue holds the child filters that get advanced or rendered. activeList holds effects
     * ordered by slot, the sample count until each fires. nextEvent is the head slot, or -1 when
     * there is none.
     */
    public AudioStream() {
        pendingQueue = new NodeList();
        activeList = new NodeList();
        elapsed = 0;
        nextEvent = -1;
    }

    /**
     * Removes and resets the effect, then reloads nextEvent from the new head.
     */
    private final void enqueueFirst(SoundEffect effect) {
        effect.unlink(-1);
        effect.reset();
        ResourceBase head = activeList.sentinel.next;
        if(head == activeList.sentinel) {
            nextEvent = -1;
            return;
        }
        nextEvent = ((SoundEffect) head).slot;
    }

    private final void insertSorted(ResourceBase start, SoundEffect effect) {
        // The insert goes before the first later slot, so equal slots keep arrival order.
        for(; start != activeList.sentinel; start = start.next) {
            if(((SoundEffect) start).slot > effect.slot)
                break;
        }
        ListOps.insertBefore(start, (byte) 113, effect);
        nextEvent = ((SoundEffect) activeList.sentinel.next).slot;
    }

    /**
     * Advances the children in chunks that end at each effect time. The test is strict, so an
     * event landing exactly at the chunk end still fires in this call. If a step is 0, effects due
     * at the same time fire back to back.
     */
    final synchronized void skip(int samples) {
        do {
            if(nextEvent < 0) {
                advanceEffects(samples);
                return;
            }
            if(elapsed + samples < nextEvent) {
                elapsed += samples;
                advanceEffects(samples);
                return;
            }
            // With nextEvent 100, elapsed 40 and 256 samples: 60 samples are advanced, 196 remain,
            // and the rebase leaves nextEvent 0.
            int step = nextEvent - elapsed;
            advanceEffects(step);
            samples -= step;
            elapsed += step;
            adjustTimers();
            SoundEffect effect = (SoundEffect) activeList.first(-62);
            synchronized(effect) {
                // The delay returned becomes the new slot counted from now; a negative delay drops
                // the effect.
                int delay = effect.apply(this);
                if(delay < 0) {
                    effect.slot = 0;
                    enqueueFirst(effect);
                } else {
                    effect.slot = delay;
                    // The search starts after the effect, which is the head with slot 0.
                    insertSorted(effect.next, effect);
                }
            }
        } while(samples != 0);
    }

    final SoundFilter takeNext() {
        return (SoundFilter) pendingQueue.first(-102);
    }

    final SoundFilter nextChild() {
        return (SoundFilter) pendingQueue.next(48);
    }

    private final void advanceEffects(int samples) {
        for(SoundFilter effect = (SoundFilter) pendingQueue.first(-85); effect != null; effect = (SoundFilter) pendingQueue.next(-85))
            effect.skip(samples);
    }

    private final void renderEffects(int[] output, int offset, int samples) {
        for(SoundFilter effect = (SoundFilter) pendingQueue.first(-91); effect != null; effect = (SoundFilter) pendingQueue.next(-106))
            effect.process(output, offset, samples);
    }

    /**
     * Same scheduling as skip, but renders into output, moving offset by each step so every child
     * writes at the right position.
     */
    final synchronized void mixInto(int[] output, int offset, int samples) {
        do {
            if(nextEvent < 0) {
                renderEffects(output, offset, samples);
                return;
            }
            if(elapsed + samples < nextEvent) {
                elapsed += samples;
                renderEffects(output, offset, samples);
                return;
            }
            int step = nextEvent - elapsed;
            renderEffects(output, offset, step);
            offset += step;
            samples -= step;
            elapsed += step;
            adjustTimers();
            SoundEffect effect = (SoundEffect) activeList.first(-67);
            synchronized(effect) {
                int delay = effect.apply(this);
                if(delay < 0) {
                    effect.slot = 0;
                    enqueueFirst(effect);
                } else {
                    effect.slot = delay;
                    insertSorted(effect.next, effect);
                }
            }
        } while(samples != 0);
    }

    final synchronized int size() {
        return pendingQueue.count((byte) -81);
    }

    final synchronized void addEffect(SoundFilter effect) {
        pendingQueue.add(effect, true);
    }

    // rebases all pending timers onto the elapsed sample count
    private final void adjustTimers() {
        // Afterwards the slots count from now, so elapsed can restart at 0.
        if(elapsed > 0) {
            for(SoundEffect effect = (SoundEffect) activeList.first(-127); effect != null; effect = (SoundEffect) activeList.next(46))
                effect.slot -= elapsed;
            nextEvent -= elapsed;
            elapsed = 0;
        }
    }

    final synchronized void stopEffect(SoundFilter effect) {
        effect.unlink(-1);
    }

    final int channelIndex() {
        return 0;
    }

    private NodeList pendingQueue;
    private NodeList activeList;
    private int elapsed;
    private int nextEvent;
}
