/**
 * Plain record of a vertex index, a link to another slot, a draw buffer and x, y, z coordinates.
 */
final class EffectSlot {
    int vertex;
    EffectSlot linked;
    DrawBuffer snapshot;
    int x;
    int y;
    int z;
}
