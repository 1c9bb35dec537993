// Stands in for a jaclib vertex layout of the jaclib toolkit (EffectManager).
final class VertexLayout {
    final int stride;

    VertexLayout(int stride) {
        this.stride = stride;
    }
}
