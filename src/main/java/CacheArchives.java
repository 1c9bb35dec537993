/**
 * Holds one static ResourceArchive reference, null until assigned.
 */
final class CacheArchives {
    static ResourceArchive models;
}
