/**
 * A particle emitter kept in a linked list of nodes: update advances and collides its particles,
 * spawns new ones from accumulated credit, then recounts them, and draw queues them on its layer's
 * scene draw list. Spawned particles come from a shared 1024-slot pool when the slot is filled,
 * otherwise they are constructed. All four EntityDef fields refer to the definition passed to the
 * constructor.
 */
final class World extends LinkedNode {
    final EntityLayer layer;
    final EntityDef source;
    final EntityDef definition;
    final EntityDef settings;
    final EntityDef origin;
    ParticleType type;
    final EntityQueue particles = new EntityQueue();
    int activeCount;
    boolean pendingRemoval;
    /**
     * Spawn credit carried between updates, in thousandths of a particle.
     */
    private int spawnCredit;

    World(Geometry geometry, EntityDef definition, EntityLayer layer, long time) {
        this.layer = layer;
        this.source = definition;
        this.definition = definition;
        this.settings = definition;
        this.origin = definition;
        this.type = definition.type;
    }

    final void refresh(int guard) {
        // Picks up a changed particle type from the definition.
        type = definition.type;
    }

    final void update(int delta, Geometry geometry, int guard, boolean emit, long time) {
        for (Particle particle = (Particle) particles.first((byte) 0); particle != null; particle = (Particle) particles.next(true)) {
            particle.update(time, delta);
            // Collision runs only for particles whose prev link is still set after their update.
            if (particle.prev != null) {
                particle.collide(geometry, time);
            }
        }
        if (emit && !pendingRemoval) {
            // Credit gains spawnRate * delta per update and each 1000 spawns one particle, the
            // rest carrying over: rate 30, delta 50 spawns one and keeps 500, then two the next
            // time.
            for (spawnCredit += definition.spawnRate * delta; spawnCredit >= 1000; spawnCredit -= 1000) {
                spawn();
            }
        }
        // Recounted by walking the queue each update rather than tracked as particles come and go.
        activeCount = 0;
        for (LinkedNode node = particles.first((byte) 0); node != null; node = particles.next(true)) {
            activeCount++;
        }
    }

    private final void spawn() {
        // Takes the slot just below the cursor, wrapping with & 1023, so cursor 0 gives 1023.
        int index = RingIndex.poolIndex - 1 & 1023;
        Particle particle = EffectManager.particlePool[index];
        if (particle == null) {
            new Particle(this, origin.x, origin.y, origin.z, definition.velocityX, definition.velocityY, definition.velocityZ, type.speed, type.life, type.colour, type.rotation, type.scale, false, false);
        } else {
            // A reused slot is emptied and the cursor moved onto it; an empty slot leaves the
            // cursor unchanged.
            EffectManager.particlePool[index] = null;
            RingIndex.poolIndex = index;
            particle.init(this, origin.x, origin.y, origin.z, definition.velocityX, definition.velocityY, definition.velocityZ, type.speed, type.life, type.colour, type.rotation, type.scale, false, false);
        }
    }

    final void draw(Geometry geometry, int guard, long time) {
        for (LinkedNode node = particles.first((byte) 0); node != null; node = particles.next(true)) {
            layer.scene.drawList.add(0, (Particle) node);
        }
        // the layer's last emitter hands the packet holding every emitter's particles to the toolkit
        if (!(next instanceof World)) {
            geometry.renderPacket(layer.scene);
        }
    }
}
