/*
 * Plays each level's stored taps directly on a WaterBoard, stepping paint and updateState until
 * the canvas reports settled after each tap, and checks that every solution fits the level's drop
 * limit and leaves no cells.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class WaterBoardTest {

    @Test
    public void everyStoredSolutionEmptiesItsBoardWithinTheLimit() throws Exception {
        Phone phone = new Phone();
        // A canvas without a loop, so only this test moves the board
        GameCanvas canvas = new GameCanvas(phone.midlet);
        WaterBoard board = new WaterBoard(canvas);
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int level = 0; level < WaterBoard.LEVELS.length; level++) {
            board.loadLevel(level, false);
            assertTrue("level " + (level + 1), WaterBoard.LEVELS[level].length <= canvas.limit);
            for (int[] tap : WaterBoard.LEVELS[level]) {
                board.addPulse(tap[0], tap[1]);
                // Paint comes before updateState, the same order as the game loop's repaint and
                // update.
                do {
                    board.paint(g);
                    board.updateState();
                } while (!canvas.settled);
            }
            assertEquals("level " + (level + 1), 0, board.remaining);
        }
    }
}
