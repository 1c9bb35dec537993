/**
 * Shared static tileShift value, zero until assigned.
 */
final class Config {
    static int tileShift;
}
