/**
 * Holds three int coordinates; the copy constructor duplicates another instance's values.
 */
final class IntVector3 {

    int startX;
    int startZ;
    int startY;

    public IntVector3() {
    }

    IntVector3(IntVector3 in) {
        startX = in.startX;
        startY = in.startY;
        startZ = in.startZ;
    }
}
