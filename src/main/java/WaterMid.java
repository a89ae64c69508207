/*
 * Starts the game as a MIDlet: the first startApp builds and starts one GameCanvas, later resumes
 * show that same canvas again, and destroyApp drops it before telling the platform the MIDlet has
 * ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class WaterMid extends MIDlet {

    public Display display = Display.getDisplay(this);
    private GameCanvas game;

    protected final void pauseApp(){}

    protected final void startApp() throws MIDletStateChangeException
    {
        if(game==null)
        {
            game = new GameCanvas(this);
            game.start();
        }
        display.setCurrent(game);  
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        game = null;
        System.gc();
        notifyDestroyed();
    }


}
