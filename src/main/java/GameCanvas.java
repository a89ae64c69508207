import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
* 
* Game Canvas
* The full-screen game screen: runs the game loop, turns clicks and
* keys into taps on the board, and draws the board with the level
* and the drops left
* 
*/
public final class GameCanvas extends Canvas implements Runnable {

    private WaterBoard board;
    private int level;
    private int cursorX;
    private int cursorY;
    private boolean running;
    /**
     * tick counts the board's image loads and clears; limit is the drops left to tap with.
     */
    public int tick;
    public int limit;
    /**
     * cleared is set by WaterBoard.updateState once no pulse, spread or splash is left.
     */
    public boolean cleared;
    public int clipHeight;

    public GameCanvas(WaterMid midlet)
    {
        // The board runs from (27,108) down to y = 293, so it needs the whole screen
        setFullScreenMode(true);
        clipHeight = getHeight();
        board = new WaterBoard(this);
        board.loadLevel(0, false);
    }

    public final void start()
    {
        running = true;
        new Thread(this).start();
    }

    // Game loop, a frame about every 100 ms
    public final void run()
    {
        while(running)
        {
            repaint();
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
    }

    // Once the board has settled, a won level moves on and a lost one starts again
    private synchronized void update()
    {
        board.updateState();
        if(!cleared)
            return;
        if(board.remaining == 0)
        {
            // After the last level the first comes again
            level = (level + 1) % WaterBoard.LEVELS.length;
            board.loadLevel(level, false);
        }
        else if(limit == 0)
        {
            board.loadLevel(level, false);
        }
    }

    // Tap column x, row y: taken only on a settled board with a drop left
    private synchronized void tap(int x, int y)
    {
        if(!cleared || limit <= 0 || x < 0 || x > 5 || y < 0 || y > 5)
            return;
        board.addPulse(x, y);
        limit--;
        // The pulse is running, so no tap is taken until the loop sees the board settle
        cleared = false;
    }

    protected final synchronized void paint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        board.paint(g);

        // Cursor frame around its 20x20 tile
        g.setColor(0xffffff);
        g.drawRect(27 + cursorX*33 - 2, 108 + cursorY*33 - 2, 23, 23);

        // Level and drops left above the board
        g.drawString("Level " + (level + 1), 27, 80, Graphics.TOP|Graphics.LEFT);
        g.drawString("Drops " + limit, 212, 80, Graphics.TOP|Graphics.RIGHT);
    }

    protected final void pointerPressed(int x, int y)
    {
        // Left of or above the board (x-27)/33 would round up to column or row 0
        if(x >= 27 && y >= 108)
            tap((x - 27) / 33, (y - 108) / 33);
    }

    protected final void keyPressed(int keyCode)
    {
        switch(getGameAction(keyCode))
        {
            case UP:    cursorY = Math.max(0, cursorY - 1); break;
            case DOWN:  cursorY = Math.min(5, cursorY + 1); break;
            case LEFT:  cursorX = Math.max(0, cursorX - 1); break;
            case RIGHT: cursorX = Math.min(5, cursorX + 1); break;
            case FIRE:  tap(cursorX, cursorY); break;
        }
        repaint();
    }
}
