/*
 * Fills the polygon given as x,y pairs with horizontal spans of one colour. It works one scan row
 * at a time, from the lowest y up to but not including the highest.
 */
import java.util.Arrays;

final class Outlines {
    static final void draw(Geometry geometry, int[] points, int colour) {
        int count = points.length / 2;
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            top = Math.min(top, points[i * 2 + 1]);
            bottom = Math.max(bottom, points[i * 2 + 1]);
        }
        int[] crossings = new int[count];
        for (int y = top; y < bottom; y++) {
            int found = 0;
            for (int i = 0; i < count; i++) {
                int x1 = points[i * 2];
                int y1 = points[i * 2 + 1];
                int x2 = points[(i + 1) % count * 2];
                int y2 = points[(i + 1) % count * 2 + 1];
                // The half-open test counts an edge at its lower y but not its upper, so
                // horizontal edges never match and y2 - y1 is never zero.
                if (y1 <= y != y2 <= y) {
                    crossings[found++] = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
                }
            }
            Arrays.sort(crossings, 0, found);
            // A square (0,0),(10,0),(10,10),(0,10) gives crossings 0 and 10 at y=5, which is one
            // span of width 10.
            for (int i = 0; i + 1 < found; i += 2) {
                geometry.drawHLine(crossings[i], y, crossings[i + 1] - crossings[i], colour, 1);
            }
        }
    }
}
