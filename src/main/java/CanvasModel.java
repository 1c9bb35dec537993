/**
 * Software-rendered mesh bound to one Canvas: the vertex and face index arrays are taken from
 * MeshData by reference, while the face colours are cloned so that recolour affects only this
 * model. render transforms, projects, lights and rasterises each triangle into the canvas's pixel
 * and depth buffers, which clearDepth must already have allocated.
 */
final class CanvasModel extends Model {
    private final Canvas canvas;
    private final MeshData data;
    private final int vertexCount;
    private final int[] verticesX;
    private final int[] verticesY;
    private final int[] verticesZ;
    private final int faceCount;
    private final short[] faceA;
    private final short[] faceB;
    private final short[] faceC;
    private final short[] faceColors;
    private final int ambient;
    /**
     * The bounds start at opposite extremes so that the first vertex sets them; with no vertices
     * they keep those extremes.
     */
    private int minX = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int minY = Integer.MAX_VALUE;
    private int maxY = Integer.MIN_VALUE;
    private int minZ = Integer.MAX_VALUE;

    CanvasModel(Canvas canvas, MeshData data, int flags, int ambient, int contrast, int shift) {
        this.canvas = canvas;
        this.data = data;
        this.vertexCount = data.vertexCount;
        this.verticesX = data.verticesX;
        this.verticesY = data.verticesY;
        this.verticesZ = data.verticesZ;
        this.faceCount = data.faceCount;
        this.faceA = data.faceA;
        this.faceB = data.faceB;
        this.faceC = data.faceC;
        this.faceColors = data.faceColors.clone();
        this.ambient = ambient;
        for (int i = 0; i < vertexCount; i++) {
            minX = Math.min(minX, verticesX[i]);
            maxX = Math.max(maxX, verticesX[i]);
            minY = Math.min(minY, verticesY[i]);
            maxY = Math.max(maxY, verticesY[i]);
            minZ = Math.min(minZ, verticesZ[i]);
        }
    }

    /**
     * Builds a fresh model over the same mesh, then copies this model's current face colours so
     * that earlier recolours carry over.
     */
    final Model copy(byte type, int flags, boolean shareGeometry) {
        CanvasModel model = new CanvasModel(canvas, data, 0, ambient, 0, 0);
        System.arraycopy(faceColors, 0, model.faceColors, 0, faceCount);
        return model;
    }

    /**
     * Replaces each face colour equal to from and leaves the other faces untouched.
     */
    final void recolour(short from, short to) {
        for (int i = 0; i < faceCount; i++) {
            if (faceColors[i] == from) {
                faceColors[i] = to;
            }
        }
    }

    final int getMinX() {
        return minX;
    }

    final int getMaxX() {
        return maxX;
    }

    final int getMinY() {
        return minY;
    }

    final int getMaxY() {
        return maxY;
    }

    /**
     * Returns the smallest untransformed z over the vertices.
     */
    final int getDepth() {
        return minZ;
    }

    final void render(DrawBuffer buffer, SegmentProximity proximity, int depth, int mode) {
        int[] cameraX = new int[vertexCount];
        int[] cameraY = new int[vertexCount];
        int[] cameraZ = new int[vertexCount];
        int[] screenX = new int[vertexCount];
        int[] screenY = new int[vertexCount];
        int[] point = new int[3];
        int[] projected = new int[3];
        // Each vertex goes through the transform of buffer, then the canvas camera, then project.
        // cameraZ keeps the depth from project, so a vertex at or behind z = 0 holds -1, and any
        // face that uses it is skipped.
        for (int i = 0; i < vertexCount; i++) {
            buffer.transformPoint(verticesX[i], verticesY[i], verticesZ[i], point);
            canvas.getCamera().transformPoint(point[0], point[1], point[2], point);
            canvas.project(point[0], point[1], point[2], projected);
            cameraX[i] = point[0];
            cameraY[i] = point[1];
            cameraZ[i] = projected[2];
            screenX[i] = projected[0];
            screenY[i] = projected[1];
        }
        double lightLength = Math.sqrt(canvas.lightX * canvas.lightX + canvas.lightY * canvas.lightY + canvas.lightZ * canvas.lightZ);
        for (int face = 0; face < faceCount; face++) {
            int a = faceA[face];
            int b = faceB[face];
            int c = faceC[face];
            if (cameraZ[a] <= 0 || cameraZ[b] <= 0 || cameraZ[c] <= 0) {
                continue;
            }
            double ux = cameraX[b] - cameraX[a];
            double uy = cameraY[b] - cameraY[a];
            double uz = cameraZ[b] - cameraZ[a];
            double vx = cameraX[c] - cameraX[a];
            double vy = cameraY[c] - cameraY[a];
            double vz = cameraZ[c] - cameraZ[a];
            // These components form v × u, so the negated dot product below is the cosine between
            // u × v and the light direction.
            double normalX = uz * vy - uy * vz;
            double normalY = ux * vz - uz * vx;
            double normalZ = uy * vx - ux * vy;
            double normalLength = Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
            // A zero-length normal or light gives facing 0 and avoids a division by zero.
            double facing = normalLength == 0 || lightLength == 0 ? 0
                    : -(normalX * canvas.lightX + normalY * canvas.lightY + normalZ * canvas.lightZ) / (normalLength * lightLength);
            // Canvas ambient 1.0 with model ambient 64 gives 0.5, and diffuse 0.5 times facing 1
            // brings the intensity to 1.0; faces turned away get only the ambient term.
            double intensity = canvas.ambient * ambient / 128.0 + canvas.diffuse * Math.max(0, facing);
            fillTriangle(screenX, screenY, cameraZ, a, b, c, 0xff000000 | shade(Palette.palette[faceColors[face] & 65535], intensity));
        }
    }

    /**
     * Scales each 8-bit channel by intensity and by the matching light-colour channel over 255,
     * capping at 255: red 200 at intensity 0.5 under white light gives 100, and a lightColour of 0
     * gives black.
     */
    private final int shade(int rgb, double intensity) {
        int colour = 0;
        for (int bit = 0; bit < 24; bit += 8) {
            double channel = (rgb >> bit & 255) * intensity * (canvas.lightColour >> bit & 255) / 255.0;
            colour |= (int) Math.min(255, channel) << bit;
        }
        return colour;
    }

    private final void fillTriangle(int[] x, int[] y, int[] z, int a, int b, int c, int colour) {
        // Twice the signed screen area; zero or a negative value means a degenerate triangle or
        // the opposite winding, and the triangle is not drawn.
        long area = (long) (x[b] - x[a]) * (y[c] - y[a]) - (long) (x[c] - x[a]) * (y[b] - y[a]);
        if (area <= 0) {
            return;
        }
        // The bounding box is clamped to the clip, with right and bottom pulled in by one because
        // the clip bounds are exclusive.
        int left = Math.max(canvas.clipLeft, Math.min(x[a], Math.min(x[b], x[c])));
        int right = Math.min(canvas.clipRight - 1, Math.max(x[a], Math.max(x[b], x[c])));
        int top = Math.max(canvas.clipTop, Math.min(y[a], Math.min(y[b], y[c])));
        int bottom = Math.min(canvas.clipBottom - 1, Math.max(y[a], Math.max(y[b], y[c])));
        for (int row = top; row <= bottom; row++) {
            for (int column = left; column <= right; column++) {
                // Edge functions give unnormalised barycentric weights: for a(0,0), b(4,0), c(0,4)
                // the area is 16, and pixel (1,1) gets 8, 4 and 4. A pixel on an edge has a zero
                // weight and is still drawn.
                long weightA = (long) (x[c] - x[b]) * (row - y[b]) - (long) (column - x[b]) * (y[c] - y[b]);
                long weightB = (long) (x[a] - x[c]) * (row - y[c]) - (long) (column - x[c]) * (y[a] - y[c]);
                long weightC = area - weightA - weightB;
                if (weightA < 0 || weightB < 0 || weightC < 0) {
                    continue;
                }
                // Depth is the weighted average of the vertex depths; a pixel is written only when
                // it is strictly nearer, so at equal depth the earlier face stays.
                int depth = (int) ((weightA * z[a] + weightB * z[b] + weightC * z[c]) / area);
                int index = column + row * canvas.width;
                if (depth < canvas.depthBuffer[index]) {
                    canvas.depthBuffer[index] = depth;
                    canvas.pixels[index] = colour;
                }
            }
        }
    }
}
