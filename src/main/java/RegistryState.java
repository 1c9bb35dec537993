/**
 * Shared count of registered entries.
 */
final class RegistryState {
    static int registeredCount;
}
