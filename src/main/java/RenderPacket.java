/**
 * Holds one particle queue used as a draw list.
 */
final class RenderPacket {
    final ParticleQueue drawList = new ParticleQueue();
}
