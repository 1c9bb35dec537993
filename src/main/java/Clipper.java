/**
 * Tests whether a triangle is hidden behind any of a shared list of occluder triangles, as seen
 * from a camera position held in three static fields on three classes. clip returns true as soon
 * as one occluder lies between the camera and all three vertices. isBehind casts a ray from the
 * camera to one point and checks whether it crosses the occluder before reaching that point. Both
 * methods read the camera fields, so those fields must be current before clip is called.
 */
final class Clipper {
    /**
     * Camera height, used together with Bounds.cameraX and ResourceResolver.cameraZ as the ray
     * origin.
     */
    static int cameraY;
    /**
     * Each occluder is nine ints: x, y, z of its first, second and third corners. An empty array
     * makes clip return false.
     */
    static int[][] occluders = new int[0][];

    static final boolean clip(int secondY, int thirdY, int firstZ, int firstX, int secondZ, int firstY, byte guard,
            int thirdX, int thirdZ, int secondX) {
        for (int i = 0; i < occluders.length; i++) {
            // The tests short-circuit, so the second and third vertices are only checked when the
            // earlier ones are already behind this occluder.
            if (isBehind(occluders[i], firstX, firstY, firstZ) && isBehind(occluders[i], secondX, secondY, secondZ)
                    && isBehind(occluders[i], thirdX, thirdY, thirdZ)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ray and triangle intersection, solving for barycentric u and v and the ray parameter along
     * the unnormalized camera-to-point vector.
     */
    private static final boolean isBehind(int[] occluder, int x, int y, int z) {
        // The ray direction runs from the camera to the point, so its length equals the distance
        // to the point, and a ray parameter of 1 lands exactly on the point.
        double rayX = x - Bounds.cameraX;
        double rayY = y - cameraY;
        double rayZ = z - ResourceResolver.cameraZ;
        double edge1X = occluder[3] - occluder[0];
        double edge1Y = occluder[4] - occluder[1];
        double edge1Z = occluder[5] - occluder[2];
        double edge2X = occluder[6] - occluder[0];
        double edge2Y = occluder[7] - occluder[1];
        double edge2Z = occluder[8] - occluder[2];
        // Cross product of the ray with the second edge, reused for both the determinant and u.
        double crossX = rayY * edge2Z - rayZ * edge2Y;
        double crossY = rayZ * edge2X - rayX * edge2Z;
        double crossZ = rayX * edge2Y - rayY * edge2X;
        double determinant = edge1X * crossX + edge1Y * crossY + edge1Z * crossZ;
        // A zero determinant means the ray runs parallel to the occluder's plane, so it is not
        // counted as behind.
        if (determinant == 0) {
            return false;
        }
        double offsetX = Bounds.cameraX - occluder[0];
        double offsetY = cameraY - occluder[1];
        double offsetZ = ResourceResolver.cameraZ - occluder[2];
        double u = (offsetX * crossX + offsetY * crossY + offsetZ * crossZ) / determinant;
        // u outside 0 to 1 puts the crossing outside the triangle along the first edge.
        if (u < 0 || u > 1) {
            return false;
        }
        double normalX = offsetY * edge1Z - offsetZ * edge1Y;
        double normalY = offsetZ * edge1X - offsetX * edge1Z;
        double normalZ = offsetX * edge1Y - offsetY * edge1X;
        double v = (rayX * normalX + rayY * normalY + rayZ * normalZ) / determinant;
        // v below 0, or u plus v above 1, puts the crossing outside the triangle's other two
        // sides.
        if (v < 0 || u + v > 1) {
            return false;
        }
        double distance = (edge2X * normalX + edge2Y * normalY + edge2Z * normalZ) / determinant;
        // The bounds are strict, so a crossing at the camera itself or exactly at the point does
        // not count. For example, 0.5 means the occluder sits halfway between the camera and the
        // point.
        return distance > 0 && distance < 1;
    }
}
