/**
 * Empties all three entity list holders by giving each a fresh two-slot head array, and clears the
 * dynamic-change flag.
 */
final class SceneCleaner {
    static final void clear(boolean guard) {
        StaticEntityLists.heads = new SceneEntity[2];
        DynamicEntityLists.heads = new SceneEntity[2];
        HiddenEntityLists.heads = new SceneEntity[2];
        SceneFlags.dynamicChanged = false;
    }
}
