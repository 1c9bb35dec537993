/**
 * Holds rectangles as 7-int sections: plane, inclusive min x and y, max x and y, then a
 * destination x and y. matches ignores the plane, while place requires it and writes the plane and
 * shifted coordinates.
 */
final class ObjectNode extends ResourceBase {
    int key;
    int fileId;
    boolean enabled;
    int overrideColor = -1;
    int[] sections = new int[0];

    final boolean matches(int guard, int x, int y) {
        for (int i = 0; i < sections.length; i += 7) {
            if (x >= sections[i + 1] && y >= sections[i + 2] && x <= sections[i + 3] && y <= sections[i + 4]) {
                return true;
            }
        }
        return false;
    }

    final boolean place(int[] out, int x, int y, int plane, int guard) {
        for (int i = 0; i < sections.length; i += 7) {
            if (plane == sections[i] && x >= sections[i + 1] && y >= sections[i + 2] && x <= sections[i + 3] && y <= sections[i + 4]) {
                out[0] = plane;
                // Offsets from the section corner carry over, so section {0,10,20,15,25,100,200}
                // maps (12,21) to (0,102,201).
                out[1] = sections[i + 5] + x - sections[i + 1];
                out[2] = sections[i + 6] + y - sections[i + 2];
                return true;
            }
        }
        return false;
    }
}
