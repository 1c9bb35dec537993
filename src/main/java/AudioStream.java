final class AudioStream extends SoundFilter {
    /**
     * children holds the child filters that get advanced or rendered. scheduledEffects holds effects
     * ordered by delay, the sample count until each fires. nextEvent is the head delay, or -1 when
     * there is none.
     */
    public AudioStream() {
        children = new NodeList();
        scheduledEffects = new NodeList();
        elapsed = 0;
        nextEvent = -1;
    }

    /**
     * Removes and resets the effect, then reloads nextEvent from the new head.
     */
    private final void removeEffect(SoundEffect effect) {
        effect.unlink(-1);
        effect.reset();
        ResourceBase head = scheduledEffects.sentinel.next;
        if(head == scheduledEffects.sentinel) {
            nextEvent = -1;
            return;
        }
        nextEvent = ((SoundEffect) head).delay;
    }

    private final void insertSorted(ResourceBase start, SoundEffect effect) {
        // The insert goes before the first later delay, so equal delays keep arrival order.
        for(; start != scheduledEffects.sentinel; start = start.next) {
            if(((SoundEffect) start).delay > effect.delay)
                break;
        }
        ListOps.insertBefore(start, (byte) 113, effect);
        nextEvent = ((SoundEffect) scheduledEffects.sentinel.next).delay;
    }

    /**
     * Advances the children in chunks that end at each effect time. The test is strict, so an
     * event landing exactly at the chunk end still fires in this call. If a step is 0, effects due
     * at the same time fire back to back.
     */
    final synchronized void skip(int samples) {
        do {
            if(nextEvent < 0) {
                skipChildren(samples);
                return;
            }
            if(elapsed + samples < nextEvent) {
                elapsed += samples;
                skipChildren(samples);
                return;
            }
            // With nextEvent 100, elapsed 40 and 256 samples: 60 samples are advanced, 196 remain,
            // and the rebase leaves nextEvent 0.
            int step = nextEvent - elapsed;
            skipChildren(step);
            samples -= step;
            elapsed += step;
            adjustTimers();
            SoundEffect effect = (SoundEffect) scheduledEffects.first(-62);
            synchronized(effect) {
                // The delay returned becomes the new delay counted from now; a negative delay drops
                // the effect.
                int delay = effect.apply(this);
                if(delay < 0) {
                    effect.delay = 0;
                    removeEffect(effect);
                } else {
                    effect.delay = delay;
                    // The search starts after the effect, which is the head with delay 0.
                    insertSorted(effect.next, effect);
                }
            }
        } while(samples != 0);
    }

    final SoundFilter takeNext() {
        return (SoundFilter) children.first(-102);
    }

    final SoundFilter nextChild() {
        return (SoundFilter) children.next(48);
    }

    private final void skipChildren(int samples) {
        for(SoundFilter child = (SoundFilter) children.first(-85); child != null; child = (SoundFilter) children.next(-85))
            child.skip(samples);
    }

    private final void mixChildren(int[] output, int offset, int samples) {
        for(SoundFilter child = (SoundFilter) children.first(-91); child != null; child = (SoundFilter) children.next(-106))
            child.process(output, offset, samples);
    }

    /**
     * Same scheduling as skip, but renders into output, moving offset by each step so every child
     * writes at the right position.
     */
    final synchronized void mixInto(int[] output, int offset, int samples) {
        do {
            if(nextEvent < 0) {
                mixChildren(output, offset, samples);
                return;
            }
            if(elapsed + samples < nextEvent) {
                elapsed += samples;
                mixChildren(output, offset, samples);
                return;
            }
            int step = nextEvent - elapsed;
            mixChildren(output, offset, step);
            offset += step;
            samples -= step;
            elapsed += step;
            adjustTimers();
            SoundEffect effect = (SoundEffect) scheduledEffects.first(-67);
            synchronized(effect) {
                int delay = effect.apply(this);
                if(delay < 0) {
                    effect.delay = 0;
                    removeEffect(effect);
                } else {
                    effect.delay = delay;
                    insertSorted(effect.next, effect);
                }
            }
        } while(samples != 0);
    }

    final synchronized int size() {
        return children.count((byte) -81);
    }

    final synchronized void addEffect(SoundFilter effect) {
        children.add(effect, true);
    }

    // rebases all pending timers onto the elapsed sample count
    private final void adjustTimers() {
        // Afterwards the delays count from now, so elapsed can restart at 0.
        if(elapsed > 0) {
            for(SoundEffect effect = (SoundEffect) scheduledEffects.first(-127); effect != null; effect = (SoundEffect) scheduledEffects.next(46))
                effect.delay -= elapsed;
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

    private NodeList children;
    private NodeList scheduledEffects;
    private int elapsed;
    private int nextEvent;
}
