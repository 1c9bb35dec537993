/**
 * Immutable pair of an id and a size. It holds no decoding logic.
 */
final class HuffmanDecoder {
    final int id;
    final int size;

    HuffmanDecoder(int id, int size) {
        this.id = id;
        this.size = size;
    }
}
