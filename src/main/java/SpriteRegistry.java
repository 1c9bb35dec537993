/**
 * Holds one SpriteBase as a static field shared program-wide.
 */
final class SpriteRegistry {
    static SpriteBase provider;
}
