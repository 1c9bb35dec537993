/**
 * Decodes a mesh from file 0 of the given group, as getFileData takes the group first: two
 * unsigned 16-bit counts, then three coordinates per vertex, then three vertex indices and a
 * colour per face. Every decoded face is marked visible. Returns null when the file is absent.
 */
final class MeshLoader {
    static final MeshData load(int guard, ResourceArchive archive, int id, int secondGuard) {
        byte[] bytes = archive.getFileData(id, (byte) 0, 0);
        if (bytes == null) {
            return null;
        }
        ByteStream stream = new ByteStream(bytes);
        int vertices = stream.readUnsignedShort(false);
        int faces = stream.readUnsignedShort(false);
        MeshData data = new MeshData(vertices, faces, 0);
        for (int i = 0; i < vertices; i++) {
            // The short cast sign-extends, so a stored 0xFFFF gives -1.
            int x = (short) stream.readUnsignedShort(false);
            int y = (short) stream.readUnsignedShort(false);
            int z = (short) stream.readUnsignedShort(false);
            data.addVertex(x, y, 0, z);
        }
        for (int i = 0; i < faces; i++) {
            int a = stream.readUnsignedShort(false);
            int b = stream.readUnsignedShort(false);
            int c = stream.readUnsignedShort(false);
            short colour = (short) stream.readUnsignedShort(false);
            data.addFace(a, b, c, (short) -1, 0, (byte) -1, (byte) 0, colour, (byte) 0);
        }
        data.visibleFaceCount = faces;
        return data;
    }
}
