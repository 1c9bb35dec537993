/**
 * Static table of 256 attractor type slots with a shared count.
 */
final class ModelTable {
    static AttractorType[] attractorTypes = new AttractorType[256];
    static int count;
}
