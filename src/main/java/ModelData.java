/**
 * Plain data holder: arrays of ints, bytes and shorts plus two short counts, with no methods.
 */
final class ModelData {
    int[] hues;
    int[] alphas;
    short size;
    byte[] faceFlags;
    short vertexCount;
    short[] faceX;
    short[] faceY;
    short[] faceZ;
    short[] normals;
    short[] faceTypes;
    short[] faceSkins;

    public ModelData() {
    }
}
