/*
 * Starts the game as a MIDlet by creating one GameCanvas, showing it, storing the Display in a
 * GameCanvas static, and running the canvas on its own thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class cMIDlet extends MIDlet {

    public static GameCanvas task;
    public static cMIDlet app;

    public cMIDlet() {
        app = this;
    }

    @Override
    public final void startApp() throws MIDletStateChangeException {
        // The null check means a restart after a pause reuses the existing canvas and thread.
        if (task == null) {
            task = new GameCanvas();
            Display.getDisplay(this).setCurrent(task);
            GameCanvas.display = Display.getDisplay(this);
            new Thread(task).start();
        }
    }

    @Override
    public final void destroyApp(boolean unconditional) {
        // Tells the platform that the MIDlet has entered the destroyed state.
        notifyDestroyed();
    }

    @Override
    public final void pauseApp() {
    }
}
