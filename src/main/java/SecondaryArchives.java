final class SecondaryArchives {
    /**
     * Holds one ResourceArchive as a static field shared across the program.
     */
    static ResourceArchive archive;
}
