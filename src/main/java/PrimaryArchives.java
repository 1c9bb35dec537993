/**
 * Shared static ResourceArchive reference, null until assigned.
 */
final class PrimaryArchives {
    static ResourceArchive sink;
}
