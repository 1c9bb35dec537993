/**
 * Holds the shared texture Decoder that client installs at startup.
 */
final class Textures {
    static Decoder loader;
}
