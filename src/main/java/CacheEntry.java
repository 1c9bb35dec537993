/**
 * Wraps a single Object in a ResourceBase subclass; the final reference never changes.
 */
final class CacheEntry extends ResourceBase {
    final Object value;

    CacheEntry(Object value) {
        this.value = value;
    }
}
