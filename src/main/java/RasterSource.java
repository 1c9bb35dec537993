/*
 * Static helpers: renderRegion maps a rectangle's edges through axis tables and draws one
 * horizontal line per mapped row, and flushFrame and clearState adjust shared static state. Each
 * method wraps any RuntimeException with a label, built at class load by decodeString and
 * decodeChars, followed by its arguments.
 */
import java.awt.Color;

abstract class RasterSource {
    
    static int frameCounter = 0;
    static Color[] palette = new Color[]{
    new Color(0x8C1111),
    new Color(0x323232),
    new Color(0x323232),
    new Color(0x323232)};
    
    static IntPair stateHolder = new IntPair(78, -1);
    
    static int callDepth;
    
    static int limit = 100;
    
    private static final String[] labels = new String[]{
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))};
    
    static final void renderRegion(int left, int top, int right, int bottom, int color, int shade) {
        boolean flowFlag = client.controlFlag;
        try {
        frameCounter++;
        // Each edge is mapped through its axis table and scale: left and right give the first and
        // last row index, top and bottom give the horizontal extent.
        int startIndex = AxisMath.map(RowAxis.values, true, left, RowScale.factor);
        int endIndex = AxisMath.map(RowAxis.values, true, right, RowScale.factor);
        int startX = AxisMath.map(ColumnAxis.values, true, top, ColumnScale.factor);
        int endX = AxisMath.map(ColumnAxis.values, true, bottom, ColumnScale.factor);
        int index = startIndex;
        boolean checkEnd;
        // With this shade the end check applies from the first row; any other shade also lowers
        // limit to 18.
        if (shade == 3289650) {
            checkEnd = true;
        } else {
            limit = 18;
            checkEnd = !flowFlag;
        }
        while (true) {
            // Once past the last row, stop unless the flow flag keeps the loop going without drawing
            if (checkEnd && endIndex < index) {
                if (!flowFlag) {
                    return;
                }
            } else {
                Graphics.drawHorizontal(startX, Tables.rowPositions[index], -24819, endX, color);
            }
            index++;
            checkEnd = true;
        }
    } catch (RuntimeException e) {
        // The message is labels[0] followed by all six arguments separated by commas and closed
        // with ')'.
        throw ExceptionWrapper.wrapError(e, new StringBuffer(labels[0]).append(left).append(',').append(top).append(',').append(
                right).append(',').append(bottom).append(',').append(color).append(',').append(shade).append(')').toString());
    }
    }
    
    static final void flushFrame(int check) {
        try {
        // callDepth counts every call, even when the job is not run.
        callDepth++;
        Job job = ResourceLoader.lookup(15, -1097244744, 0L);
        // The job runs only when check exceeds 61, so the call from clearState with 31 only bumps
        // callDepth.
        if (check > 61) job.execute(-1);
    } catch (RuntimeException re) {
        throw ExceptionWrapper.wrapError(re, new StringBuffer(labels[2]).append(check).append(')').toString());
    }
    }
    
    public static void clearState(byte check) {
        try {
        palette = null;
        stateHolder = null;
        if (check != -73) flushFrame(31);
    } catch (RuntimeException re) {
        throw ExceptionWrapper.wrapError(re, new StringBuffer(labels[1]).append(check).append(')').toString());
    }
    }
    
    /**
     * Only a one-character array gets this extra XOR with '.' before decodeString runs.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= '.';
        return chars;
    }
    
    private static String decodeString(char[] input) {
        int length = input.length;
        for (int index = 0; length > index; index++) {
            char c = input[index];
            // The XOR key depends on index % 5, e.g. index 7 gives 2 and uses '\b'; the result is
            // interned.
            switch (index % 5) {
            default:
                c ^= '.';
                break;
            case 3:
                c ^= '?';
                break;
            case 0:
                c ^= '{';
                break;
            case 1:
                c ^= 'F';
                break;
            case 2:
                c ^= '\b';
                break;
            }
            input[index] = c;
        }
        return new String(input).intern();
    }
    
    public RasterSource() {
        
    }
}
