/**
 * Abstract factory that derives a PixelFormat from a base format and a variant number.
 */
abstract class FormatProvider {
    abstract PixelFormat createFormat(PixelFormat base, int variant);
}
