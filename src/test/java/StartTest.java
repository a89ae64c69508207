/*
 * Checks the first screen: level 0, fifteen drops, 29 cells to clear, and a full-screen height of
 * 320.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsLevelOneFullScreenWithFifteenDrops() throws Exception {
        Phone phone = new Phone();
        Phone.await(() -> phone.remaining() > 0);
        assertEquals(0, phone.level());
        assertEquals(15, phone.canvas.limit);
        assertEquals(29, phone.remaining());
        // All six rows, down to y = 293, are on the screen
        assertEquals(320, phone.canvas.clipHeight);
    }
}
