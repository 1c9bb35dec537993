/**
 * Adds position, appearance and layer fields, plus queue links kept separate from LinkedNode;
 * resetState unlinks the particle from its queue and does nothing when it is already detached.
 */
abstract class ParticleBase extends LinkedNode {
    int posX;
    int posY;
    int posZ;
    int tint;
    int rotation;
    int scale;
    boolean flag;
    int sceneLayer;
    ParticleBase queueNext;
    ParticleBase queuePrev;

    final void resetState(int guard) {
        if (queuePrev != null) {
            queuePrev.queueNext = queueNext;
            queueNext.queuePrev = queuePrev;
            queueNext = null;
            queuePrev = null;
        }
    }
}
