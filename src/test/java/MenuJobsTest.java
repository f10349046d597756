/*
 * Plays the title, pause and room menus with the phone's keys and checks GameState, GameScreen and
 * the stored records after each step. Phone.watch before each test lets a quit end the MIDlet and
 * start it again, and topOfTitleMenu after each test puts the title cursor back where
 * Phone.newGame expects it. room clears every open dialog, popup and delivery so the keys reach
 * the room. recordInt reads ints straight from a stored record, so saves and settings are checked
 * apart from the game's own loading. Tests that change shared values, such as the save record,
 * version text, link or speed, put them back in finally or at their end.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

/**
 * Start-up, title menu, new game, continue, settings, help and about, web link, pause, save and
 * quit, played with the phone's keys.
 */
public class MenuJobsTest {

    static final int FIRE = Phone.FIRE, BACK = Phone.SOFT_RIGHT, UP = Phone.UP, DOWN = Phone.DOWN;

    @Before
    public void phone() {
        // a quit ends the MIDlet on the phone; watched, it can be started again
        Phone.watch();
    }

    /** Leaves the title menu on its first entry, where Phone.newGame expects it. */
    @After
    public void topOfTitleMenu() {
        Phone.serially(() -> {
            // Only in the title, gameMode 1, are the submenu, cursor and help reset; a test that
            // ends in the room is left as it is.
            if (GameState.gameMode == 1) {
                GameState.subMenu = GameState.menuCursor = GameState.helpOpen = 0;
            }
        });
    }

    /** The title menu on its first entry. */
    static void title() {
        Phone.title();
        // Runs the same reset as after a test, right after Phone.title.
        new MenuJobsTest().topOfTitleMenu();
    }

    /** A new game's room with nothing open that takes the keys (left by earlier tests). */
    static void room() {
        Phone.newGame();
        Phone.serially(() -> {
            // Zeroes every overlay that would take keys before the room; phoneState and visitorId
            // use -1 for none.
            GameState.dialogOpen = GameState.storyMode = GameState.eventResult = GameState.levelUpNotice = 0;
            GameState.storageOpen = GameState.orderMenuOpen = GameState.deliveryStep = GameState.deliveryState = 0;
            GameState.phoneState = GameState.visitorId = -1;
            GameState.roomMode = GameState.popup = GameState.pauseMenu = 0;
        });
    }

    /** Int i of a record, or -1 if it is missing or shorter. */
    static int recordInt(String name, int i) {
        try {
            // Ints are 4 bytes each, so int i starts at byte 4 * i; any exception, a missing
            // record included, gives -1, which none of the stored values checked here equal.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Storage.load(name)));
            in.skip(4 * i);
            return in.readInt();
        } catch (Exception e) {
            return -1;
        }
    }

    /** The title menu's Quit page, then quitting there; the phone starts the MIDlet again. */
    static boolean quitFromTitle() {
        title();
        // UP from the first entry wraps to the last one, Quit, submenu 5; Phone.quitBy reports
        // whether FIRE there ended the MIDlet.
        Phone.keys(UP, FIRE);
        assertEquals(5, GameState.subMenu);
        return Phone.quitBy(FIRE);
    }

    @Test
    public void startUpSkipsLogosAsksForSoundAndWaitsForAKey() {
        assertTrue(quitFromTitle());
        // After the restart the start-up begins at gameMode 0, step 0.
        assertEquals(0, GameState.gameMode + GameState.introStep);
        // Key 7 skips one start-up step, and BACK then * skip two more, reaching the sound
        // question at step 3.
        Phone.press(Canvas.KEY_NUM7);
        assertEquals(1, GameState.introStep);
        Phone.keys(BACK, Canvas.KEY_STAR);
        assertEquals(3, GameState.introStep);
        // Volume is zeroed first, so setting it to 3 on the answer can be seen.
        Phone.serially(() -> GameState.volume = 0);
        // only 5/20 and 13 answer the sound question
        Phone.press(Canvas.KEY_NUM1);
        assertEquals(3, GameState.introStep);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(4, GameState.introStep);
        assertEquals(3, GameState.volume);
        // Answering also plays a sound, recorded in lastSound.
        assertEquals(787, GameState.lastSound);
        assertEquals(0, GameState.gameMode);
        // Any key then leaves start-up for the title, gameMode 1.
        Phone.press(Canvas.KEY_NUM9);
        assertEquals(1, GameState.gameMode);
    }

    @Test
    public void titleMenuWrapsConfirmsAndGoesBackToTheOpener() {
        title();
        assertEquals(0, GameState.menuCursor);
        // The five title entries, 0 to 4, wrap both ways.
        Phone.press(UP);
        assertEquals(4, GameState.menuCursor);
        Phone.press(DOWN);
        assertEquals(0, GameState.menuCursor);
        Phone.press(FIRE);
        assertEquals(1, GameState.subMenu);
        // Entry 0 opens submenu 1, whose row 1 is continue; the cursor starts there only when a
        // save exists.
        assertEquals(GameState.saveExists != 0 ? 1 : 0, GameState.menuCursor);
        // BACK returns to the entry that opened the submenu, as entries 0, 1 and 4 show.
        Phone.press(BACK);
        assertEquals(0, GameState.subMenu + GameState.menuCursor);
        Phone.keys(DOWN, FIRE);
        assertEquals(2, GameState.subMenu);
        Phone.press(BACK);
        assertEquals(0, GameState.subMenu);
        assertEquals(1, GameState.menuCursor);
        Phone.keys(UP, UP, FIRE);
        assertEquals(5, GameState.subMenu);
        Phone.press(BACK);
        assertEquals(0, GameState.subMenu);
        assertEquals(4, GameState.menuCursor);
    }

    static int scrollPerFrame() {
        // Reads crawlScroll and Draw.frameCount in two serial calls and divides the fall in scroll
        // by the frames between them: 300 then 290 over 2 frames gives 5.
        final int[] at = new int[4];
        Phone.serially(() -> { at[0] = GameState.crawlScroll; at[1] = Draw.frameCount; });
        Phone.serially(() -> { at[2] = GameState.crawlScroll; at[3] = Draw.frameCount; });
        return (at[0] - at[2]) / (at[3] - at[1]);
    }

    @Test
    public void newGameRunsTheCrawlThenTheFreshRoomAndTheTour() {
        title();
        Phone.serially(() -> GameState.saveExists = 0);
        Phone.keys(FIRE, FIRE);
        // With no save, entry 0 and its first row start the crawl, gameMode 8.
        assertEquals(8, GameState.gameMode);
        // one pixel a frame; five while 5/19/20 is held
        assertEquals(1, scrollPerFrame());
        // The key is held through the display access instead of pressed, so the scroll is measured
        // while it is down.
        DisplayAccess phone = MIDletBridge.getMIDletAccess().getDisplayAccess();
        phone.keyPressed(FIRE);
        assertEquals(5, scrollPerFrame());
        phone.keyReleased(FIRE);
        // BACK skips the rest of the crawl into the new game's room, gameMode 2.
        Phone.press(BACK);
        assertEquals(2, GameState.gameMode);
        assertArrayEquals(new int[]{50, 68, 80, 100, 70, 68}, GameState.petStats);
        assertArrayEquals(new int[]{0, 0, 100}, new int[]{GameState.money, GameState.level, GameState.reputation});
        for (int i = 0; i < 2; i++) {
            // Slots 0 and 1 hold ids 6 and 7, placed at (87, 45) and (87 + 28, 45 + 38) = (115,
            // 83); slot 2 is empty, 255.
            assertArrayEquals(new int[]{6 + i, 1, 87 + 28 * i, 45 + 38 * i}, new int[]{GameState.itemIds[i],
                    GameState.itemPlacement[i], GameState.itemX[i], GameState.itemY[i]});
        }
        assertEquals(255, GameState.itemIds[2]);
        int[] today = new int[3];
        // Today's date is read through the same Draw.readDate, so only the day is compared.
        Draw.readDate(today);
        assertEquals(today[2], GameState.startDate[2]);
        assertEquals(1, GameState.tourStep);
        // Each FIRE in the tour moves dialogId up by 5, from 5 to 25; two more FIREs take tourStep
        // to 3 and then 0, ending on dialog 112.
        for (int i = 1; i <= 5; i++) {
            Phone.press(FIRE);
            assertEquals(5 * i, GameState.dialogId);
        }
        Phone.press(FIRE);
        assertEquals(3, GameState.tourStep);
        Phone.press(FIRE);
        assertEquals(0, GameState.tourStep);
        assertEquals(112, GameState.dialogId);
    }

    @Test
    public void continueRestoresTheSaveWithGreetingAndDaysAway() {
        room();
        Phone.serially(() -> {
            // Values that a new game would not have, saved by key 0 below.
            GameState.money = 4321;
            GameState.petStats[2] = 33;
            GameState.quest = 12;
            GameState.itemIds[2] = 20;
            GameState.itemPlacement[2] = 2;
            GameState.itemX[2] = 40;
        });
        final int[] today = new int[3];
        Draw.readDate(today);
        // last played on the 1st of this month
        Phone.pressAfter(() -> { GameState.lastPlayed[0] = today[0]; GameState.lastPlayed[1] = today[1]; GameState.lastPlayed[2] = 1; },
                Canvas.KEY_NUM0);
        assertEquals(59, GameState.popup);
        Phone.press(FIRE);
        Phone.title();
        Phone.serially(() -> {
            // The same fields are cleared in memory, so only loading the save can bring them back.
            GameState.money = 0;
            GameState.quest = 0;
            GameState.itemIds[2] = 255;
            GameState.greetingFlags = 0;
        });
        Phone.press(FIRE);
        assertEquals(1, GameState.menuCursor);
        // The clock is set to 12 just before continuing, so the noon greeting applies.
        Phone.pressAfter(() -> { GameState.clockValues[0] = 12; GameState.hour = 12; }, FIRE);
        assertEquals(2, GameState.gameMode);
        assertArrayEquals(new int[]{4321, 33, 12}, new int[]{GameState.money, GameState.petStats[2], GameState.quest});
        // A free placement, 2, comes back as placed, 1.
        assertArrayEquals(new int[]{20, 1, 40}, new int[]{GameState.itemIds[2], GameState.itemPlacement[2], GameState.itemX[2]});
        // With the last play on day 1 of this month, daysAway equals today's day number, 10 on the
        // 10th.
        assertEquals(today[2], GameState.daysAway);
        // the noon greeting, once
        assertEquals(10, GameState.greetingFlags);
        Phone.title();
        Phone.press(FIRE);
        // A second continue at noon leaves greetingFlags at 10.
        Phone.pressAfter(() -> { GameState.clockValues[0] = 12; GameState.hour = 12; }, FIRE);
        assertEquals(2, GameState.gameMode);
        assertEquals(10, GameState.greetingFlags);
    }

    @Test
    public void continueWithoutSaveShowsPopup7AndABadRecordPopup66() {
        // The stored save is kept and written back in finally, because this test replaces it.
        final byte[] saved = Storage.load("jack.sav");
        title();
        Phone.serially(() -> GameState.saveExists = 0);
        // Continue without a save shows popup 7, which BACK leaves open and FIRE closes.
        Phone.keys(FIRE, DOWN, FIRE);
        assertEquals(7, GameState.popup);
        Phone.press(BACK);
        assertEquals(7, GameState.popup);
        Phone.press(FIRE);
        assertEquals(0, GameState.popup);
        // With saveExists 1 and a five-byte save record, continue shows popup 66 and stays in the
        // title.
        Phone.serially(() -> { GameState.saveExists = 1; Storage.save("jack.sav", new byte[]{0, 0, 0, 50, 0}); });
        try {
            Phone.press(FIRE);
            assertEquals(66, GameState.popup);
            assertEquals(1, GameState.gameMode);
            Phone.press(FIRE);
        } finally {
            if (saved != null) {
                Storage.save("jack.sav", saved);
            }
        }
    }

    @Test
    public void settingsFromTitleAndPauseAreWrittenAndReadAtTheNextStart() {
        title();
        // Starts from known values: speed 1, volume 3.
        Phone.serially(() -> { GameState.gameSpeed = 1; GameState.volume = 3; });
        // Each FIRE on the speed row steps it 1, 2, 0, and FIRE on the volume row turns 3 into 0.
        Phone.keys(DOWN, FIRE, FIRE);
        assertEquals(2, GameState.gameSpeed);
        Phone.press(FIRE);
        assertEquals(0, GameState.gameSpeed);
        Phone.keys(DOWN, FIRE);
        assertEquals(0, GameState.volume);
        // The settings record keeps volume as int 1 and speed as int 2; both 0 here show the
        // change was written at once.
        assertEquals(0, recordInt("jack.cfg", 1) + recordInt("jack.cfg", 2));
        Phone.keys(BACK, UP);
        room();
        // In the room, the third pause entry opens the same settings, pausePage 6.
        Phone.keys(BACK, DOWN, DOWN, FIRE);
        assertEquals(6, GameState.pausePage);
        // FIRE, FIRE takes speed from 0 to 2, and DOWN, FIRE turns volume from 0 to 3; every
        // change is written to the record at once.
        Phone.keys(FIRE, FIRE, DOWN, FIRE);
        assertEquals(2, GameState.gameSpeed);
        assertEquals(3, GameState.volume);
        assertEquals(3, recordInt("jack.cfg", 1));
        Phone.press(FIRE);
        assertEquals(0, recordInt("jack.cfg", 1));
        assertEquals(2, recordInt("jack.cfg", 2));
        // BACK leaves settings for the pause menu with its cursor still on settings, entry 2.
        Phone.press(BACK);
        assertEquals(0, GameState.pausePage);
        assertEquals(2, GameState.pauseCursor);
        Phone.press(BACK);
        // Quitting restarts the MIDlet, which reads the settings record at its start.
        assertTrue(quitFromTitle());
        // read back at the start, where the defaults would be 3 and 1
        assertEquals(0, GameState.volume);
        assertEquals(2, GameState.gameSpeed);
        Phone.keys(FIRE, FIRE, FIRE, BACK);
        assertEquals(0, GameState.volume);
        Phone.serially(() -> GameState.gameSpeed = 1);
    }

    @Test
    public void helpAndAboutPagesPageAndClose() {
        // The version text is kept so finally can put it back.
        final String info = AppInfo.versionText;
        title();
        // Entry 2 opens help with at least two pages; LEFT from page 0 wraps to the last page and
        // RIGHT wraps back to 0.
        Phone.keys(DOWN, DOWN, FIRE);
        assertEquals(1, GameState.helpOpen);
        assertTrue(GameScreen.pageCount >= 2);
        Phone.press(Phone.LEFT);
        assertEquals(GameScreen.pageCount - 1, GameScreen.pageIndex);
        Phone.press(Phone.RIGHT);
        assertEquals(0, GameScreen.pageIndex);
        // DOWN inside help moves neither the page nor the title cursor, which stays on 2.
        Phone.keys(Phone.RIGHT, DOWN);
        assertEquals(1, GameScreen.pageIndex);
        assertEquals(2, GameState.menuCursor);
        Phone.press(FIRE);
        assertEquals(0, GameState.helpOpen);
        assertEquals(0, GameState.subMenu);
        // The about page text is joined from text 875, the version text and text 876, so a changed
        // version shows in it.
        Phone.serially(() -> AppInfo.versionText = "v7.7");
        try {
            Phone.keys(DOWN, FIRE);
            assertEquals(1, GameState.helpOpen);
            assertEquals(Texts.get(875) + "v7.7" + Texts.get(876), GameScreen.pageText);
            Phone.press(BACK);
            assertEquals(0, GameState.helpOpen);
            assertEquals(3, GameState.menuCursor);
        } finally {
            AppInfo.versionText = info;
        }
    }

    @Test
    public void webLinkAsksThePhoneAndCanEndTheMidlet() {
        room();
        Phone.serially(() -> GameState.hyperLink = "http://pet.example/");
        try {
            Phone.title();
            // With a link, menuItemMax goes from 4 to 5: UP from the top still wraps to Quit, and
            // one more UP reaches the link at entry 4.
            assertEquals(5, GameState.menuItemMax);
            Phone.keys(UP, FIRE);
            assertEquals(5, GameState.subMenu);
            Phone.keys(BACK, UP);
            assertEquals(4, GameState.menuCursor);
            // Phone.requests logs each link the MIDlet asks the phone to open, and requestAnswer
            // is the phone's reply.
            Phone.requests.clear();
            Phone.requestAnswer = false;
            // A false reply leaves the link logged and the title list shown; a true reply opens
            // submenu 6, where BACK logs another request as null.
            Phone.press(FIRE);
            assertEquals("[http://pet.example/]", Phone.requests.toString());
            assertEquals(0, GameState.subMenu);
            Phone.requestAnswer = true;
            Phone.press(FIRE);
            assertEquals(6, GameState.subMenu);
            Phone.press(BACK);
            assertEquals("null", Phone.requests.lastElement());
            assertEquals(0, GameState.subMenu);
            // FIRE on the link opens submenu 6 again, and FIRE there ends the MIDlet.
            Phone.press(FIRE);
            assertTrue(Phone.quitBy(FIRE));
        } finally {
            // The reply, link and entry count go back to their no-link values.
            Phone.requestAnswer = false;
            Phone.serially(() -> { GameState.hyperLink = null; GameState.menuItemMax = 4; });
        }
    }

    @Test
    public void pauseMenuResumesAndOpensHelpInTheRoom() {
        room();
        // BACK in the room opens pause; its five entries wrap as the title's do, and entry 0
        // resumes.
        Phone.press(BACK);
        assertEquals(1, GameState.pauseMenu);
        Phone.press(UP);
        assertEquals(4, GameState.pauseCursor);
        Phone.keys(DOWN, FIRE);
        assertEquals(0, GameState.pauseMenu);
        // UP, UP from entry 0 reaches entry 3, help; in help RIGHT turns to page 1 while DOWN
        // leaves the pause cursor on 3.
        Phone.keys(BACK, UP, UP, FIRE);
        assertEquals(1, GameState.helpOpen);
        Phone.keys(DOWN, Phone.RIGHT);
        assertEquals(3, GameState.pauseCursor);
        assertEquals(1, GameScreen.pageIndex);
        // BACK closes help back into pause, and a second BACK closes pause.
        Phone.press(BACK);
        assertEquals(0, GameState.helpOpen);
        assertEquals(1, GameState.pauseMenu);
        Phone.press(BACK);
        assertEquals(0, GameState.pauseMenu);
        assertEquals(2, GameState.gameMode);
    }

    @Test
    public void saveWritesTheRecordFromKey0AndFromPause() {
        room();
        // saveExists is cleared first, to show that key 0 sets it and writes it as int 4 of the
        // settings record; money is stored as int 6 of the save record.
        Phone.serially(() -> { GameState.money = 777; GameState.saveExists = 0; });
        Phone.press(Canvas.KEY_NUM0);
        assertEquals(59, GameState.popup);
        assertEquals(1, GameState.saveExists);
        assertEquals(1, recordInt("jack.cfg", 4));
        assertEquals(777, recordInt("jack.sav", 6));
        Phone.press(FIRE);
        Phone.serially(() -> GameState.money = 888);
        // The second pause entry saves as well, closes pause and shows the same popup 59.
        Phone.keys(BACK, DOWN, FIRE);
        assertEquals(59, GameState.popup);
        assertEquals(0, GameState.pauseMenu);
        assertEquals(888, recordInt("jack.sav", 6));
        Phone.press(FIRE);
    }

    @Test
    public void saveIsRefusedDuringTheTourOrOutsideTheRoomAndReportsAFailedWrite() {
        room();
        // A first save leaves a record to compare against.
        Phone.press(Canvas.KEY_NUM0);
        Phone.press(FIRE);
        byte[] before = Storage.load("jack.sav");
        // During the tour key 0 neither saves nor shows a popup, and the stored bytes stay the
        // same.
        Phone.serially(() -> { GameState.tourStep = 1; GameState.dialogId = 0; GameState.money = 99; });
        Phone.press(Canvas.KEY_NUM0);
        assertEquals(0, GameState.popup);
        assertArrayEquals(before, Storage.load("jack.sav"));
        // BACK skips the tour to step 3 and FIRE ends it.
        Phone.press(BACK);
        assertEquals(3, GameState.tourStep);
        Phone.press(FIRE);
        final byte[] scratch = GameState.playCounters;
        // playCounters is null for this one save only, so the write fails and popup 61 reports it;
        // the array is put back before the assert.
        Phone.serially(() -> GameState.playCounters = null);
        Phone.press(Canvas.KEY_NUM0);
        Phone.serially(() -> GameState.playCounters = scratch);
        assertEquals(61, GameState.popup);
        Phone.press(FIRE);
        // in the catch game with the pet (roomMode 9), not in the room
        Phone.serially(() -> GameState.roomMode = 9);
        // Saving from pause while outside the room gives popup 63.
        Phone.keys(BACK, DOWN, FIRE);
        assertEquals(63, GameState.popup);
        Phone.press(FIRE);
        Phone.serially(() -> GameState.roomMode = 0);
        Phone.title();
    }

    /** The pixels of the phone's screen in the rectangle (x, y, w, h) whose colour is not rgb. */
    static int inkOn(int rgb, int x, int y, int w, int h) {
        // Copies the rectangle from the emulated display in a serial call, then counts the pixels
        // whose low 24 bits differ from rgb, so alpha is ignored.
        int[] px = new int[w * h];
        Phone.serially(() -> DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(px, 0, w, x, y, w, h));
        int n = 0;
        for (int p : px) n += (p & 0xFFFFFF) != rgb ? 1 : 0;
        return n;
    }

    @Test
    public void labelsAndRoomTextsStandOutFromTheirBoxes() {
        // the title leaves black text (colour 3) for the black label boxes
        title();
        int h = Draw.currentFont().lineHeight();
        // An 8-pixel strip one line high at the bottom left of the view is where the left label is
        // drawn.
        assertTrue("left label", inkOn(0x000000, GameState.viewLeft, GameState.viewBottom - h, 8, h) > 0);
        // the room leaves white text (colour 0) for the white boxes
        room();
        Phone.press(Canvas.KEY_NUM0);
        assertEquals(59, GameState.popup);
        assertTrue("popup 59", inkOn(0xFFFFFF, GameState.centerX - 20, GameState.centerY - 8, 40, 16) > 0);
        BitmapFont m = Draw.moneyFont;
        // The money box starts 30 pixels, plus one money-font line, plus 3 above viewBottom: a
        // 10-pixel line puts it 43 pixels up; the area checked starts 1 pixel inside it and spans
        // a "0" plus 5 pixels.
        int boxY = GameState.viewBottom - 30 - m.lineHeight() - 3;
        assertTrue("money", inkOn(0xFFFFFF, GameState.viewLeft + 4, boxY + 1, m.stringWidth("0") + 5, m.lineHeight() + 2) > 0);
        Phone.press(FIRE);
    }

    @Test
    public void quitEndsTheMidletFromTheTitleAndReturnsToTheTitleFromPlay() {
        // destroyed counts MIDlet ends, and quitting from the title adds exactly one.
        int destroyed = Phone.destroyed;
        assertTrue(quitFromTitle());
        assertEquals(destroyed + 1, Phone.destroyed);
        room();
        // Quit in pause asks for confirmation: BACK cancels back to pause, while FIRE, FIRE asks
        // again and confirms, going to the title without ending the MIDlet.
        Phone.keys(BACK, UP, FIRE);
        assertEquals(1, GameScreen.quitConfirm);
        Phone.press(BACK);
        assertEquals(0, GameScreen.quitConfirm);
        assertEquals(1, GameState.pauseMenu);
        Phone.keys(FIRE, FIRE);
        assertEquals(1, GameState.gameMode);
        assertEquals(0, GameState.pauseMenu);
        // game over: the stats' mean at 5 or below starts story 1, whose only key quits
        room();
        Phone.serially(() -> java.util.Arrays.fill(GameState.petStats, 0));
        Phone.waitFor(200, () -> GameState.storyMode == 1);
        assertEquals(7, GameState.roomMode);
        // BACK does nothing in the story, and FIRE goes back to the title while destroyed stays
        // the same.
        Phone.press(BACK);
        assertEquals(2, GameState.gameMode);
        Phone.press(FIRE);
        assertEquals(1, GameState.gameMode);
        assertEquals(destroyed + 1, Phone.destroyed);
    }
}
