/**
 * Shared drawing target. drawHorizontal turns an inclusive start and end x into a length, so a
 * line from 3 to 7 draws 5 pixels.
 */
final class Graphics {
    static Geometry target;

    static final void drawHorizontal(int startX, int y, int guard, int endX, int colour) {
        target.drawHLine(startX, y, endX - startX + 1, colour, 0);
    }
}
