/**
 * Immutable record of a name, a vendor, a version string and a numeric id, filled only by the
 * constructor.
 */
final class Descriptor {
    final String name;
    final String vendor;
    final String version;
    final int id;

    Descriptor(String name, String vendor, String version, int id) {
        this.name = name;
        this.vendor = vendor;
        this.version = version;
        this.id = id;
    }
}
