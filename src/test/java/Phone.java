import javax.microedition.lcdui.Display;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the game's MIDlet once per test run under MicroEmulator's headless phone (in-memory
 * record stores) and drives it with key presses, as the phone delivers them to the canvas.
 */
class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Starts the MIDlet on the first call and waits for its first frames.
     */
    static synchronized void boot() {
        if (Session.midlet == null) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
            frames(5);
        }
    }

    /**
     * Brings the game to its title menu: through the logos on the first call, else through the
     * game's own way back to the menu.
     */
    static void title() {
        boot();
        for (int i = 0; i < 10 && GameState.musicFlag == 0; i++) press(FIRE);
        if (GameState.musicFlag != 1) {
            serially(new Runnable() {
                public void run() {
                    ((GameScreen) Display.getDisplay(Session.midlet).getCurrent()).quitGame();
                }
            });
        }
        frames(3);
    }

    /**
     * Starts a new game from the title menu, skips the story crawl and the guided tour, and
     * waits in the room.
     */
    static void newGame() {
        title();
        keys(FIRE, FIRE);
        if (GameState.tileStartA == 15) press(FIRE);
        frames(3);
        press(SOFT_RIGHT);
        for (int i = 0; i < 10 && GameState.previewY != 0; i++) press(FIRE);
        frames(3);
    }

    /**
     * Presses and releases one key (a Canvas key code such as Canvas.KEY_NUM5 or FIRE), then lets
     * a few frames run.
     */
    static void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        frames(2);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        frames(2);
    }

    /**
     * Presses the keys in order.
     */
    static void keys(int... keys) {
        for (int i = 0; i < keys.length; i++) press(keys[i]);
    }

    /**
     * Waits until n more frames have been drawn.
     */
    static void frames(int n) {
        int end = Draw.frameCount + n;
        long limit = System.currentTimeMillis() + 200L * n + 2000;
        while (Draw.frameCount < end && System.currentTimeMillis() < limit) {
            sleep(10);
        }
    }

    /**
     * Runs r on the phone's event thread, between frames, and waits for it.
     */
    static void serially(Runnable r) {
        Display.getDisplay(Session.midlet).callSerially(r);
        frames(2);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
