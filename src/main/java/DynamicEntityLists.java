/**
 * Two shared entity head references, both null at start.
 */
final class DynamicEntityLists {
    static SceneEntity[] heads = new SceneEntity[2];
}
