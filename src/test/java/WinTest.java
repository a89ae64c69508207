/*
 * Plays level 0's stored taps by hand and checks that level 1 comes up with nine drops.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WinTest {

    @Test
    public void storedTapsWinLevelOneAndLevelTwoComesUp() throws Exception {
        Phone phone = new Phone();
        phone.play(WaterBoard.LEVELS[0]);
        Phone.await(() -> phone.level() == 1);
        Phone.await(() -> phone.remaining() > 0);
        assertEquals(9, phone.canvas.limit);
    }
}
