/**
 * Holds source type, channel count and data type; mapChannels returns its argument unchanged.
 */
class PixelFormat {
    int sourceType;
    int channels;
    int dataType;

    PixelFormat(int sourceType, int channels, int dataType) {
        this.sourceType = sourceType;
        this.channels = channels;
        this.dataType = dataType;
    }

    final int mapChannels(int channels) {
        return channels;
    }
}
