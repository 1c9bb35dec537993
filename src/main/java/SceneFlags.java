/**
 * Holds the dynamic-change flag that SceneCleaner.clear sets back to false.
 */
final class SceneFlags {
    static boolean dynamicChanged;
}
