/**
 * Two shared entity head references, both null at start.
 */
final class HiddenEntityLists {
    static SceneEntity[] heads = new SceneEntity[2];
}
