/*
 * After one player's tap, the left soft key restarts level 0 and plays its stored taps; the
 * player's next tap is ignored and level 1 comes up with nine drops.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SolutionTest {

    @Test
    public void leftSoftKeyPlaysTheStoredSolutionAfterAPlayersTap() throws Exception {
        Phone phone = new Phone();
        Phone.await(() -> phone.canvas.settled);
        phone.tapCell(0, 0);
        assertEquals(14, phone.canvas.limit);
        Phone.await(() -> phone.canvas.settled);

        phone.key(-6);
        // A player's tap while the solution plays is ignored
        phone.tapCell(2, 1);
        Phone.await(() -> phone.level() == 1);
        Phone.await(() -> phone.remaining() > 0);
        assertEquals(9, phone.canvas.limit);
    }
}
