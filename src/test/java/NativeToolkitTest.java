/*
 * Checks that building a NativeRenderer here fails with a plain RuntimeException, and that a
 * Canvas of the same size is used instead. The fallback Canvas then fills a rectangle like any
 * other Geometry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NativeToolkitTest {
    @Test
    public void withoutItsLibraryTheNativeToolkitGivesWayToTheSoftwareToolkit() {
        Geometry toolkit;
        RuntimeException refusal = null;
        try {
            toolkit = new NativeRenderer(null, null, 16, 8);
        } catch (RuntimeException error) {
            refusal = error;
            toolkit = new Canvas(null, 16, 8);
        }
        // getClass must equal RuntimeException exactly; a subclass would not match.
        assertEquals(RuntimeException.class, refusal.getClass());
        assertTrue(toolkit instanceof Canvas);
        // Fills x 2..4 and y 1..2. So (2,1) and (4,2) are green, while (4,3), just below, stays 0.
        toolkit.fillRect(2, 1, 3, 2, 0xff00ff00, 0);
        int[] pixels = ((Canvas) toolkit).pixels;
        assertEquals(0xff00ff00, pixels[16 + 2]);
        assertEquals(0xff00ff00, pixels[2 * 16 + 4]);
        assertEquals(0, pixels[3 * 16 + 4]);
    }
}
