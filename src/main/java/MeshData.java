/**
 * Mesh builder whose vertex, face and texture arrays are fixed in size by the constructor.
 * addVertex, addFace and setMaterial each write at their own counter and then advance it, and they
 * never grow the arrays. rotate transforms every added vertex in place using the shared
 * trigonometry tables.
 */
final class MeshData {
    JitTrack[] tracks;
    EffectSlot[] effects;
    NodePatch[] patches;
    int vertexCount;
    int faceCount;
    int visibleFaceCount;
    int textureCount;
    int[] verticesX;
    int[] verticesY;
    int[] verticesZ;
    int[] vertexSkins;
    int[] vertexGroups;
    int[] faceSkins;
    int[] textureScaleX;
    int[] textureScaleY;
    int[] textureScaleZ;
    int[] textureSpeeds;
    int[] textureTransU;
    int[] textureTransV;
    short[] vertexNormals;
    short[] faceA;
    short[] faceB;
    short[] faceC;
    short[] faceColors;
    short[] faceMaterials;
    short[] faceGroups;
    short[] textureA;
    short[] textureB;
    short[] textureC;
    byte[] faceTypes;
    byte[] facePriorities;
    byte[] faceAlphas;
    byte[] faceTextureIndices;
    byte[] textureTypes;
    byte[] textureRotations;
    byte[] textureDirections;
    byte priority;

    /**
     * tracks, effects, patches, vertexSkins, faceSkins and vertexNormals are not allocated here
     * and stay null until assigned.
     */
    MeshData(int vertices, int faces, int textures) {
        verticesX = new int[vertices];
        verticesY = new int[vertices];
        verticesZ = new int[vertices];
        vertexGroups = new int[vertices];
        faceA = new short[faces];
        faceB = new short[faces];
        faceC = new short[faces];
        faceTypes = new byte[faces];
        facePriorities = new byte[faces];
        faceAlphas = new byte[faces];
        faceTextureIndices = new byte[faces];
        faceColors = new short[faces];
        faceMaterials = new short[faces];
        faceGroups = new short[faces];
        textureTypes = new byte[textures];
        textureA = new short[textures];
        textureB = new short[textures];
        textureC = new short[textures];
        textureScaleX = new int[textures];
        textureScaleY = new int[textures];
        textureScaleZ = new int[textures];
        textureRotations = new byte[textures];
        textureDirections = new byte[textures];
        textureSpeeds = new int[textures];
        textureTransU = new int[textures];
        textureTransV = new int[textures];
    }

    /**
     * Writes the texture at slot textureCount and advances it. textureSpeeds, textureTransU and
     * textureTransV are left at 0. The parameter order mixes scales with other fields, so callers
     * must match it exactly.
     */
    final void setMaterial(byte type, short a, short b, byte rotation, short scaleX, byte direction, short scaleY, boolean guard, short scaleZ, short c) {
        textureTypes[textureCount] = type;
        textureA[textureCount] = a;
        textureB[textureCount] = b;
        textureC[textureCount] = c;
        textureRotations[textureCount] = rotation;
        textureDirections[textureCount] = direction;
        textureScaleX[textureCount] = scaleX;
        textureScaleY[textureCount] = scaleY;
        textureScaleZ[textureCount] = scaleZ;
        textureCount++;
    }

    /**
     * Returns the index of the new vertex. Once vertexCount reaches the array size, the next call
     * throws ArrayIndexOutOfBoundsException.
     */
    final int addVertex(int x, int y, int group, int z) {
        verticesX[vertexCount] = x;
        verticesY[vertexCount] = y;
        verticesZ[vertexCount] = z;
        vertexGroups[vertexCount] = group;
        return vertexCount++;
    }

    /**
     * Returns the new face index. Corner indices are narrowed to short, so values above 32767 wrap
     * to negative. faceTypes and faceGroups are not set here.
     */
    final int addFace(int a, int b, int c, short material, int guard, byte textureIndex, byte priority, short colour, byte alpha) {
        faceA[faceCount] = (short) a;
        faceB[faceCount] = (short) b;
        faceC[faceCount] = (short) c;
        faceMaterials[faceCount] = material;
        faceTextureIndices[faceCount] = textureIndex;
        facePriorities[faceCount] = priority;
        faceColors[faceCount] = colour;
        faceAlphas[faceCount] = alpha;
        return faceCount++;
    }

    /**
     * Applies the X, then Y, then Z rotation. Each angle must be a valid index into TrigTables,
     * and each result is shifted right by 14, reading the tables as fixed-point values with 14
     * fractional bits.
     */
    final void rotate(int guard, int angleX, int angleY, int angleZ) {
        for (int i = 0; i < vertexCount; i++) {
            // The X rotation uses the original y and z, holding both new values in locals until
            // later steps.
            int y = verticesY[i] * TrigTables.cosine[angleX] - verticesZ[i] * TrigTables.sine[angleX] >> 14;
            int z = verticesY[i] * TrigTables.sine[angleX] + verticesZ[i] * TrigTables.cosine[angleX] >> 14;
            // The Y rotation uses the z just produced by the X rotation.
            int x = verticesX[i] * TrigTables.cosine[angleY] + z * TrigTables.sine[angleY] >> 14;
            // This line must read verticesX[i] before the next line overwrites it. Swapping the
            // two lines would rotate with an already-changed x.
            verticesZ[i] = z * TrigTables.cosine[angleY] - verticesX[i] * TrigTables.sine[angleY] >> 14;
            verticesX[i] = x * TrigTables.cosine[angleZ] - y * TrigTables.sine[angleZ] >> 14;
            verticesY[i] = x * TrigTables.sine[angleZ] + y * TrigTables.cosine[angleZ] >> 14;
        }
    }
}
