/**
 * Declares one static native method, so its body is supplied by a loaded native library.
 */
final class GlobalConfig {
    static final native void apply(boolean enabled, byte guard, boolean restore);
}
