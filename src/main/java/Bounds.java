/**
 * Stores four integer limits for X and Y; the copying constructor duplicates each of them.
 */
final class Bounds {
    int maxX;
    int minY;
    int maxY;
    int minX;
    static int cameraX;

    public Bounds(){

    }

    Bounds(Bounds other) {
        minY = other.minY;
        maxY = other.maxY;
        maxX = other.maxX;
        minX = other.minX;
    }

}
