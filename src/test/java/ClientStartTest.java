import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class ClientStartTest {
    @Test
    public void theStartDrawsTheShippedMapIntoTheSoftwareToolkit() {
        // A null view with no toolkit property leaves createToolkit on the software Canvas.
        client start = new client(new File("stubs/cache"), null);
        assertTrue(start.toolkit instanceof Canvas);
        start.drawFrame(0);
        int[] pixels = start.screenPixels();
        // 8 pixels per map tile, map y up from the bottom: the two underlay greys of the shipped area
        assertEquals(0xFF303030, pixels[5 * 8 + 3 + (504 - 30 * 8 + 3) * client.WIDTH]);
        // Column 58 gives x 467, and row 30 gives y 504 - 240 + 3 = 267, as in the check above.
        assertEquals(0xFF919191, pixels[58 * 8 + 3 + (504 - 30 * 8 + 3) * client.WIDTH]);
    }
}
