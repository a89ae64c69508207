/*
 * Runs the game: a thread repaints the screen, then calls update about every 100 ms, which
 * advances the board through WaterBoard.updateState and, once it settles, moves to the next level,
 * restarts a lost one or makes the solution's next stored tap. Clicks and the fire key reach the
 * board through tap, which spends a drop and refuses further taps until the loop sees the board
 * settle again. The loop's update, paint and the event callbacks all lock this canvas, so board
 * changes from the event thread never land in the middle of an update or a paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

/**
* 
* Game Canvas
* The full-screen game screen: runs the game loop, turns clicks and
* keys into taps on the board, and draws the board with the level,
* the drops left and the soft keys: Solution and Exit
* 
*/
public final class GameCanvas extends Canvas implements Runnable {

    private WaterMid midlet;
    private WaterBoard board;
    /**
     * Index into WaterBoard.LEVELS, wrapped back to 0 after the last level.
     */
    private int level;
    /**
     * Cursor column and row, kept within 0 to 5 by keyPressed.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Cleared by the right soft key or an interrupt; the loop then leaves and ends the MIDlet.
     */
    private boolean running;
    // Next stored tap while the solution plays, else -1
    private int step = -1;
    /**
     * tick counts the board's image loads and clears; limit is the drops left to tap with.
     */
    public int tick;
    public int limit;
    /**
     * settled is set by WaterBoard.updateState once no pulse, spread or splash is left.
     */
    public boolean settled;
    /**
     * Bottom edge for the soft key labels, read after full-screen mode is set so it is the whole
     * screen's height (320 in StartTest).
     */
    public int clipHeight;

    public GameCanvas(WaterMid midlet)
    {
        // The board runs from (27,108) down to y = 293, so it needs the whole screen
        setFullScreenMode(true);
        this.midlet = midlet;
        clipHeight = getHeight();
        board = new WaterBoard(this);
        // Level 0 is loaded here, before the loop starts, so the first frame already shows level
        // one.
        board.loadLevel(0, false);
    }

    public final void start()
    {
        // Set before the thread starts, so the loop's first check of running is already true.
        running = true;
        new Thread(this).start();
    }

    // Game loop, a frame about every 100 ms; once it stops, the MIDlet ends
    public final void run()
    {
        while(running)
        {
            repaint();
            // Waits for that frame to be drawn before the state moves on, so each frame shows one
            // update.
            serviceRepaints();
            update();
            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException ex)
            {
                running = false;
            }
        }
        // Ended here, not on the key: a loop waiting in serviceRepaints when the MIDlet ends
        // would wait for ever
        try
        {
            midlet.destroyApp(true);
        }
        catch(MIDletStateChangeException ex)
        {
            ex.printStackTrace();
        }
    }

    // Once the board has settled, a won level moves on and a lost one starts again
    private synchronized void update()
    {
        // Runs every frame, settled or not; it is what sets settled once the board is quiet.
        board.updateState();
        if(!settled)
            return;
        // Checked before the drops: a last drop that empties the board wins even though limit is
        // now 0.
        if(board.remaining == 0)
        {
            // After the last level the first comes again
            level = (level + 1) % WaterBoard.LEVELS.length;
            board.loadLevel(level, false);
            // A solution that won the level stops here, so the next level is played by hand.
            step = -1;
        }
        else if(limit == 0)
        {
            board.loadLevel(level, false);
            step = -1;
        }
        else if(step >= 0 && step < WaterBoard.LEVELS[level].length)
        {
            // The solution makes its next tap as a player would
            tap(WaterBoard.LEVELS[level][step][0], WaterBoard.LEVELS[level][step][1]);
            // Counted only after tap ran; tap leaves settled false, so the next stored tap waits
            // for the board to settle again.
            step++;
        }
    }

    // Tap column x, row y: taken only on a settled board with a drop left
    private synchronized void tap(int x, int y)
    {
        // Example: a click at (250, 150) gives column (250-27)/33 = 6, which this check drops.
        if(!settled || limit <= 0 || x < 0 || x > 5 || y < 0 || y > 5)
            return;
        board.addPulse(x, y);
        limit--;
        // The pulse is running, so no tap is taken until the loop sees the board settle
        settled = false;
    }

    protected final synchronized void paint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        board.paint(g);

        // Cursor frame around its 20x20 tile
        g.setColor(0xffffff);
        // Example: cursorX = 1 puts the frame at x = 58, two pixels left of the tile at 60, and 23
        // wide so it ends two past the tile's far edge at 79.
        g.drawRect(27 + cursorX*33 - 2, 108 + cursorY*33 - 2, 23, 23);

        // Level and drops left above the board
        g.drawString("Level " + (level + 1), 27, 80, Graphics.TOP|Graphics.LEFT);
        g.drawString("Drops " + limit, 212, 80, Graphics.TOP|Graphics.RIGHT);

        // Soft key labels in the bottom corners
        g.drawString("Solution", 2, clipHeight, Graphics.BOTTOM|Graphics.LEFT);
        g.drawString("Exit", getWidth() - 2, clipHeight, Graphics.BOTTOM|Graphics.RIGHT);
    }

    // Another screen comes over the game: the level's image is freed until it shows again
    protected final synchronized void hideNotify()
    {
        board.clearSprite();
    }

    protected final synchronized void showNotify()
    {
        // Passing true brings back the level's image; HideTest shows the grid, drops and level
        // stay as they were.
        board.loadLevel(level, true);
    }

    protected final void pointerPressed(int x, int y)
    {
        // Left of or above the board (x-27)/33 would round up to column or row 0;
        // while the solution plays, a player's taps are ignored
        if(x >= 27 && y >= 108 && step < 0)
            tap((x - 27) / 33, (y - 108) / 33);
    }

    protected final void keyPressed(int keyCode)
    {
        // Left soft key: the level starts again and the loop plays its stored taps
        if(keyCode == -6)
        {
            // Locked so the reload and the new step can't land in the middle of the loop's update.
            synchronized(this)
            {
                board.loadLevel(level, false);
                // From 0 the loop plays LEVELS[level] one tap per settle; pointer and fire taps
                // are ignored until a level load sets step back to -1.
                step = 0;
            }
            return;
        }
        // Right soft key: the loop stops and the MIDlet ends
        if(keyCode == -7)
        {
            // The loop sees this on its next pass and ends the MIDlet itself.
            running = false;
            return;
        }
        switch(getGameAction(keyCode))
        {
            case UP:    cursorY = Math.max(0, cursorY - 1); break;
            case DOWN:  cursorY = Math.min(5, cursorY + 1); break;
            case LEFT:  cursorX = Math.max(0, cursorX - 1); break;
            case RIGHT: cursorX = Math.min(5, cursorX + 1); break;
            // Same guard as pointerPressed while a solution plays.
            case FIRE:  if(step < 0) tap(cursorX, cursorY); break;
        }
        // Redraws at once so the cursor moves without waiting for the next frame.
        repaint();
    }
}
