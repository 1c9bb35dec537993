/**
 * PixelFormat subclass that only forwards its three constructor arguments to the parent.
 */
final class ConvertedPixelFormat extends PixelFormat {
    ConvertedPixelFormat(int sourceType, int channels, int dataType) {
        super(sourceType, channels, dataType);
    }
}
