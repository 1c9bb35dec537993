/**
 * Interface declaring a single method that takes a boolean flag.
 */
interface Drawable {
    void w(boolean enabled);
}
