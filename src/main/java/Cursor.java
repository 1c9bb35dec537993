/**
 * Immutable record of an id, a name, a version number, a description and a long handle. The
 * constructor only copies its arguments.
 */
final class Cursor {
    final int id;
    final String name;
    final int version;
    final String description;
    final long handle;

    Cursor(int id, String name, int version, String description, long handle) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.description = description;
        this.handle = handle;
    }
}
