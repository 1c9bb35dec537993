/**
 * Holds a command id, an index and a parameter.
 */
final class NodePatch {
    int commandId;
    int index;
    int param;
}
