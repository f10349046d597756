/*
 * Runs a MIDlet inside a headless emulator and drives it from JUnit tests. boot starts it once,
 * and every other method assumes it has run. title and newGame reach game states by calling press,
 * which sends key events through the emulator's display access and then waits on Draw.frameCount
 * through frames. serially and pressAfter run code on the phone's event thread between frames.
 * watch puts a proxy in front of the emulator that fills the shared
 * requests/requestAnswer/destroyed fields, and quitBy builds on it to end and restart the MIDlet.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Boots the game's MIDlet once per test run under MicroEmulator's headless phone (in-memory
 * record stores) and drives it with key presses, as the phone delivers them to the canvas.
 */
class Phone {

    /**
     * Negative game key codes, passed to keyPressed/keyReleased unchanged; press takes positive
     * Canvas codes such as KEY_STAR the same way.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * The URLs the MIDlet passed to platformRequest since watch() ("null" for a cancel), the
     * answer the phone gives them, and how often the MIDlet called notifyDestroyed.
     */
    static final Vector requests = new Vector();
    /**
     * Volatile because the proxy handler reads and writes these on the emulator's threads while
     * the test thread polls them.
     */
    static volatile boolean requestAnswer;
    static volatile int destroyed;

    /**
     * Starts the MIDlet on the first call and waits for its first frames.
     */
    static synchronized void boot() {
        // Session.midlet stays null until the emulator has created the MIDlet; the synchronized
        // method keeps concurrent callers from starting it twice.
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
        // Presses FIRE at most ten times while gameMode stays 0 (the logos on a first boot); after
        // ten presses it gives up and the check below still runs.
        for (int i = 0; i < 10 && GameState.gameMode == 0; i++) press(FIRE);
        // Any mode other than 1 (the title menu) goes back through returnToTitle, called on the
        // event thread; the cast needs a GameScreen to be the current displayable.
        if (GameState.gameMode != 1) {
            serially(new Runnable() {
                public void run() {
                    ((GameScreen) Display.getDisplay(Session.midlet).getCurrent()).returnToTitle();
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
        press(FIRE);
        // with a save, the Start menu opens on Continue
        if (GameState.subMenu == 1 && GameState.menuCursor == 1) press(UP);
        press(FIRE);
        // When popup 15 shows after starting, one more FIRE dismisses it before the story crawl.
        if (GameState.popup == 15) press(FIRE);
        frames(3);
        // SOFT_RIGHT skips the crawl; then FIRE is pressed up to ten times, until tourStep returns
        // to 0.
        press(SOFT_RIGHT);
        for (int i = 0; i < 10 && GameState.tourStep != 0; i++) press(FIRE);
        frames(3);
    }

    /**
     * Presses and releases one key (a Canvas key code such as Canvas.KEY_NUM5 or FIRE), then lets
     * a few frames run.
     */
    static void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        // Two frames after the press and two after the release let the frame loop see the key down
        // and then up; without them both events could land within one frame.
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
        // The target is relative to the current count, and the time limit is 200 ms per frame plus
        // 2 s: frames(3) gives up after 2.6 s if drawing stalls. It returns silently either way,
        // so callers check the state they need themselves.
        int end = Draw.frameCount + n;
        long limit = System.currentTimeMillis() + 200L * n + 2000;
        while (Draw.frameCount < end && System.currentTimeMillis() < limit) {
            sleep(10);
        }
    }

    /**
     * Lets frames run until c holds, for at most the given number of frames; returns c.
     */
    static boolean waitFor(int frames, BooleanSupplier c) {
        // c is tested before each single-frame wait and once more for the result, so a condition
        // that already holds costs no frames.
        for (int i = 0; i < frames && !c.getAsBoolean(); i++) frames(1);
        return c.getAsBoolean();
    }

    /**
     * Moves the phone's clock (through the default time zone) to h:m:01 and lets a few frames run.
     */
    static void clock(int h, int m) {
        Calendar u = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The offset is chosen so that GMT plus it reads h:m:01. Example: GMT 09:40:30.250 and a
        // target of 22:10 give (13*60 - 30)*60000 + (1 - 30)*1000 - 250 = 44,970,750 ms, and
        // 09:40:30.250 + 12:29:30.750 = 22:10:01.000.
        int off = ((h - u.get(Calendar.HOUR_OF_DAY)) * 60 + m - u.get(Calendar.MINUTE)) * 60000
                + (1 - u.get(Calendar.SECOND)) * 1000 - u.get(Calendar.MILLISECOND);
        // Only the JVM's default zone changes, not the system clock, so the shift lasts until
        // someone resets the default; RoomJobsTest does that after each test.
        TimeZone.setDefault(new SimpleTimeZone(off, "T"));
        frames(3);
    }

    /**
     * Runs r on the phone's event thread, between frames, and waits for it.
     */
    static void serially(Runnable r) {
        // The wait is two frames, not a join on r, so r must finish within them.
        Display.getDisplay(Session.midlet).callSerially(r);
        frames(2);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * From now on the phone records platformRequest calls in requests and answers requestAnswer
     * (instead of its message); notifyDestroyed runs the MIDlet's destroyApp and is counted in
     * destroyed, but the phone keeps the MIDlet (no launcher), so quitBy can start it again.
     * Everything else goes on as before.
     */
    static synchronized void watch() {
        // The proxy check makes watch idempotent: the emulator is never wrapped twice, and context
        // is captured only once, from the real phone.
        boot();
        final MicroEmulator phone = MIDletBridge.getMicroEmulator();
        if (Proxy.isProxyClass(phone.getClass())) {
            return;
        }
        context = MIDletBridge.getMIDletContext(Session.midlet);
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[]{MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            // String.valueOf turns a null URL into "null", which stands for a
                            // cancel.
                            requests.addElement(String.valueOf(args[0]));
                            return Boolean.valueOf(requestAnswer);
                        }
                        if (m.getName().equals("notifyDestroyed")) {
                            ((GameMIDlet) Session.midlet).destroyApp(true);
                            destroyed++;
                            return null;
                        }
                        // Swallowing this keeps the MIDlet's context alive for the restart in
                        // quitBy.
                        if (m.getName().equals("destroyMIDletContext")) {
                            return null;
                        }
                        // Every other call goes to the real emulator by reflection.
                        return m.invoke(phone, args);
                    }
                }));
    }

    /**
     * The MIDlet's context, captured by the first watch before the proxy was installed; quitBy
     * registers it again after each end.
     */
    private static MIDletContext context;

    /**
     * Presses key where it should end the MIDlet (Session.state 3), waits (bounded) for the frame
     * loop to call notifyDestroyed, then always starts the MIDlet again as a new start of the
     * phone would: startApp, and the game screen's start-up (initScreen: logos from the
     * first, jack.cfg read back). Returns whether the MIDlet had ended.
     */
    static boolean quitBy(int key) {
        watch();
        // Polls every 10 ms, for about 30 s at most, until the counter moves past the snapshot;
        // ended is true only when notifyDestroyed came in that window.
        int before = destroyed;
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        for (int i = 0; i < 3000 && destroyed == before; i++) {
            sleep(10);
        }
        boolean ended = destroyed > before;
        // MIDletBridge forgets the context of an ended MIDlet
        MIDletBridge.registerMIDletContext(context);
        // The screen is taken before the restart, for the initScreen call below.
        final GameScreen2 screen = (GameScreen2) Display.getDisplay(Session.midlet).getCurrent();
        // Resets the state before startApp, since 3 is the state in which key ends the MIDlet.
        Session.state = 0;
        try {
            MIDletBridge.getMIDletAccess(Session.midlet).startApp();
        } catch (Exception e) {
            // startApp's checked exception is rethrown unchecked so tests need no throws clause.
            throw new IllegalStateException(e);
        }
        // The key released only now balances the press sent before the MIDlet ended.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        serially(new Runnable() {
            public void run() {
                // Zeroing the intro counters makes initScreen start again from the first logo, as
                // a fresh start would.
                GameState.introStep = 0;
                GameState.introTimer = 0;
                screen.initScreen();
            }
        });
        frames(3);
        return ended;
    }

    /**
     * Runs setup and then presses key in the same turn of the phone's event thread, so no frame
     * runs between them (for state that every frame reads again, such as the clock fields); then
     * releases the key and lets a few frames run.
     */
    static void pressAfter(final Runnable setup, final int key) {
        serially(new Runnable() {
            public void run() {
                // The press goes straight to the Draw canvas inside the same callback, instead of
                // through the display access, so no frame can rerun between setup and the key.
                setup.run();
                ((Draw) Display.getDisplay(Session.midlet).getCurrent()).keyPressed(key);
            }
        });
        // The release goes through the display access as usual, after the callback has run.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        frames(2);
    }
}
