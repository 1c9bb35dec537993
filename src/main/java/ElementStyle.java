/**
 * Holds one scroll speed value, zero by default.
 */
final class ElementStyle {
    int scrollSpeed;
}
