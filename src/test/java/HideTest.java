/*
 * Covers the game with a form and brings it back, then checks that the board's grid, drops, level
 * and cells remaining are as they were after one tap, and that the image was cleared and loaded
 * once each.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HideTest {

    @Test
    public void anotherScreenOverTheGameLeavesItAsItWas() throws Exception {
        Phone phone = new Phone();
        Phone.await(() -> phone.canvas.settled);
        // A drop of 2 grows to 3
        phone.tapCell(0, 0);
        Phone.await(() -> phone.canvas.settled);
        // Taken before hiding, as a copy, so the comparison can't see later changes to the board's
        // own rows.
        int[][] grid = grid(phone);
        int tick = phone.canvas.tick;

        phone.midlet.display.setCurrent(new Form("Call"));
        Phone.await(() -> !phone.canvas.isShown());
        phone.midlet.display.setCurrent(phone.canvas);
        Phone.await(() -> phone.canvas.isShown());

        assertArrayEquals(grid, grid(phone));
        assertEquals(3, grid[0][0]);
        assertEquals(14, phone.canvas.limit);
        assertEquals(0, phone.level());
        assertEquals(29, phone.remaining());
        // The image was cleared on hiding and loaded on showing
        assertEquals(tick + 2, phone.canvas.tick);
        // The board must still draw after showing again; a failure here throws.
        phone.canvas.paint(Image.createImage(240, 320).getGraphics());
    }

    private static int[][] grid(Phone phone) {
        int[][] grid = (int[][]) Phone.field(Phone.field(phone.canvas, "board"), "grid");
        int[][] copy = new int[6][];
        for (int i = 0; i < 6; i++)
            copy[i] = grid[i].clone();
        return copy;
    }
}
