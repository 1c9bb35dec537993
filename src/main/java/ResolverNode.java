/**
 * Holds a text string, which may be null.
 */
final class ResolverNode {
    final String text;

    ResolverNode(String text) {
        this.text = text;
    }
}
