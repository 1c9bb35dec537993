/**
 * One shared EntityQueue, created at class load.
 */
final class LayerRegistry {
    static EntityQueue layers = new EntityQueue();
}
