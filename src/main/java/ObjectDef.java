/**
 * ResourceBase node carrying a fixed type index.
 */
final class ObjectDef extends ResourceBase {
    final int typeIndex;

    ObjectDef(int typeIndex) {
        this.typeIndex = typeIndex;
    }
}
