/**
 * Plain record of command dimensions and flags, linkable as a ResourceBase.
 */
final class NodeCommand extends ResourceBase {
    int kind;
    int width;
    int height;
    int depth;
    int mode;
    boolean flipped;
}
