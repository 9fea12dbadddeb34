/*
 * Sets up the MIDlet: the first startApp loads the game data through Game.init, shows a Screen and
 * runs it on its own thread. destroyApp stops that loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: loads the game's data and shows the Screen, whose loop starts with the opening.
 */
public final class CMIDlet extends MIDlet {
    public static CMIDlet instance;

    public CMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // Setup runs only while Screen.current is null, so a later startApp, such as one after
        // pauseApp, does not load the data again or start a second loop.
        if (Screen.current == null) {
            Game.init();
            Screen screen = new Screen();
            Game.setState((byte) 0);
            Display.getDisplay(this).setCurrent(screen);
            new Thread(screen).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (Screen.current != null) {
            // Clearing running ends the Screen's loop on its thread; exit then calls
            // notifyDestroyed.
            Screen.current.running = false;
        }
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
