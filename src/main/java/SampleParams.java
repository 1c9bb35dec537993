/**
 * Plain holder of bounds, stride, counts, depth, mode and tag fields; flags start at zero.
 */
final class SampleParams {

    short lowBound;
    short highBound;
    int flags = 0;
    int offsetY;
    int baseValue;
    short stride;
    int sampleCount;
    int depth;
    short mode;
    byte kind;
    short tag;

    public SampleParams() {
    }

}
