/**
 * ResourceBase node holding a byte array of keys.
 */
final class Patch extends ResourceBase {
    final byte[] keys;

    Patch(byte[] keys) {
        this.keys = keys;
    }
}
