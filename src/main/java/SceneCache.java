/**
 * Empties the cache held by GameLauncher through its clear call.
 */
final class SceneCache {
    static final void reset(boolean guard) {
        GameLauncher.cache.clear(0);
    }
}
