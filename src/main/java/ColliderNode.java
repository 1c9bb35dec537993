/**
 * Singly linked list cell holding one scene entity and the next cell.
 */
final class ColliderNode {
    ColliderNode next;
    SceneEntity object;
}
