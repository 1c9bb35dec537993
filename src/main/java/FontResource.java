/**
 * Immutable pair of a font name and a numeric id.
 */
final class FontResource {
    final String name;
    final int id;

    FontResource(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
