/**
 * Two shared static arrays, one of scene entities and one of boolean flags, both null until
 * assigned.
 */
final class EntitySlots {
    static SceneEntity[] entries;
    static boolean[] used;
}
