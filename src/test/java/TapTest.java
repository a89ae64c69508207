/*
 * Checks that a click left of the board spends nothing, that a tap on cell (5,0) spends one drop
 * and clears one cell, and that a tap during the burst's animation is refused because settled is
 * false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TapTest {

    @Test
    public void tapBurstsADropOfFourAndOtherTapsChangeNothing() throws Exception {
        Phone phone = new Phone();
        Phone.await(() -> phone.canvas.settled && phone.remaining() == 29);

        // Left of row 0, where (x-27)/33 would round to column 0
        phone.click(10, 120);
        assertEquals(15, phone.canvas.limit);
        assertTrue(phone.canvas.settled);

        phone.tapCell(5, 0);
        assertEquals(14, phone.canvas.limit);
        // Taken during the burst's animation
        phone.tapCell(0, 0);
        assertEquals(14, phone.canvas.limit);

        Phone.await(() -> phone.canvas.settled);
        assertEquals(28, phone.remaining());
        assertEquals(14, phone.canvas.limit);
    }
}
