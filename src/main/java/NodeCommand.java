final class NodeCommand {
    int kind;
    int width;
    int height;
    int depth;
    int mode;
    boolean flipped;
}
