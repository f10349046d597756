/*
 * Drives the game's lifetime. The first startApp records the MIDlet for exit, reads the app
 * properties, loads the tables, and builds and shows the screen. Every start, first or resumed,
 * restarts the frame loop; pause stops the loop and suspends sound.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The class the phone starts. The first startApp loads the tables, builds the game screen and
 * starts its frame loop; later calls resume it. The optional app property MIDlet-Info-URL is the
 * web link of the title menu, and MIDlet-Version is shown on the about page.
 */
public class GameMIDlet extends MIDlet {

    private GameScreen2 canvas;

    protected void startApp() {
        if (canvas == null) {
            // Set first so the frame loop can call notifyDestroyed on it.
            Session.midlet = this;
            String version = getAppProperty("MIDlet-Version");
            AppInfo.versionText = version != null ? version : "";
            GameState.hyperLink = getAppProperty("MIDlet-Info-URL");
            GameState.loadTables();
            new GameState();
            canvas = new GameScreen2();
            canvas.initScreen();
            Display.getDisplay(this).setCurrent(canvas);
        } else {
            GameScreen2.setSoundSuspended(false);
        }
        canvas.start();
    }

    protected void pauseApp() {
        canvas.stop();
        GameScreen2.setSoundSuspended(true);
    }

    protected void destroyApp(boolean unconditional) {
        // canvas is null when destroy comes before any startApp.
        if (canvas != null) canvas.stop();
        SoundPlayer.stop();
    }
}
