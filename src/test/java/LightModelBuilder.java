import java.io.ByteArrayOutputStream;
import java.io.File;

// Writes the model MeshLoader reads from archive folder `models`, group = model id, file 0:
// u16 vertex count, u16 face count, per vertex s16 x, y, z, per face u16 a, b, c and a 16-bit HSL colour.
// Faces are front-facing when their vertices run clockwise on screen (y down).
final class LightModelBuilder {
    static final int MODEL_ID = 1;

    // A white triangle (z -64) in front of a larger red one (z 64); the white one comes first.
    static byte[] model() {
        // These are x, y, z for each vertex. Vertices 0..2 form the white triangle and vertices
        // 3..5 form the red one.
        int[] vertices = {0, -64, -64, 64, 64, -64, -64, 64, -64, 0, -128, 64, 128, 128, 64, -128, 128, 64};
        // Each face is three vertex indices followed by its colour.
        int[] faces = {0, 1, 2, 127, 3, 4, 5, 960};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header {6, 2} holds the vertex count and the face count. Every value goes out as two
        // big-endian bytes, so -64 is written as 0xFF, 0xC0.
        for (int value : concat(new int[] {6, 2}, vertices, faces)) {
            out.write(value >> 8);
            out.write(value);
        }
        return out.toByteArray();
    }

    private static int[] concat(int[]... parts) {
        return java.util.Arrays.stream(parts).flatMapToInt(java.util.Arrays::stream).toArray();
    }

    static void writeTo(File dataDir) throws Exception {
        MapDataBuilder.file(new File(dataDir, "models"), MODEL_ID + "-0", model());
    }
}
