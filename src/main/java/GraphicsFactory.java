/**
 * Returns a converted copy of the base format for variant 3, and null otherwise.
 */
final class GraphicsFactory extends FormatProvider {
    final PixelFormat createFormat(PixelFormat base, int variant) {
        if(variant != 3)
            return null;
        return new ConvertedPixelFormat(base.sourceType, base.mapChannels(6408), base.dataType);
    }
}
