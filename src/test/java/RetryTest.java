/*
 * Taps an empty cell fifteen times to spend every drop, then waits for the game loop to reload
 * level 0 with fifteen drops and 29 cells to clear.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RetryTest {

    @Test
    public void spendingEveryDropBringsTheSameLevelBack() throws Exception {
        Phone phone = new Phone();
        // An empty cell, tapped until the drops run out
        for (int i = 0; i < 15; i++) {
            Phone.await(() -> phone.canvas.settled);
            phone.tapCell(2, 1);
        }
        assertEquals(0, phone.canvas.limit);
        Phone.await(() -> phone.canvas.limit == 15);
        Phone.await(() -> phone.remaining() > 0);
        assertEquals(0, phone.level());
        assertEquals(29, phone.remaining());
    }
}
