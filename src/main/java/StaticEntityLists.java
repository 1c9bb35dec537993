/**
 * Holds the two static entity list heads that SceneCleaner.clear replaces.
 */
final class StaticEntityLists {
    static SceneEntity[] heads = new SceneEntity[2];
}
