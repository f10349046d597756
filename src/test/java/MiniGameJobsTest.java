import static org.junit.Assert.*;

import java.util.function.IntPredicate;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import org.junit.Test;

/**
 * The mini-game corner, the five mini-games A to E, their result dialogs and the two room games
 * (catch and juggle), played with keys on the booted game.
 */
public class MiniGameJobsTest {

    /** Fresh game, quest 10, items 35/40/34 owned, idle pet, no money. */
    static void room() {
        Phone.newGame();
        Phone.serially(() -> {
            GameState.statE = 10;
            GameState.moveSound = 1;
            GameState.menuSound = 1;
            GameState.gameOverSound = 1;
            GameState.menuX = 0;
            GameState.boardRight = 0;
            GameState.tutorialSeen = 0;
            GameState.statG = 0;
            GameState.hiScoreF = 0;
        });
    }

    /** Starts game tab from the corner menu with its tutorial already seen, and waits for play. */
    static void play(int tab, int playState) {
        room();
        Phone.serially(() -> {
            GameState.tutorialSeen = 0xfffff;
            GameState.tileHeightA = 5;
            GameState.cellGap = tab;
        });
        Phone.press(Phone.FIRE);
        assertEquals(3 + tab, GameState.musicFlag);
        assertEquals(10, GameState.sfxEndB);
        assertTrue(Phone.waitFor(300, () -> GameState.sfxEndB == playState && GameState.sfxPitchD == 0));
    }

    static void to(int entry) {
        for (int i = 0; i < 12 && GameState.barColumn + GameState.barPage != entry; i++) Phone.press(Phone.RIGHT);
    }

    /** Selects a bar entry and confirms it once the pet is not busy with an item. */
    static void bar(int entry) {
        to(entry);
        for (int i = 0; i < 5 && (i == 0 || GameState.tileStartA == 37); i++) {
            if (i > 0) Phone.press(Phone.FIRE);
            Phone.waitFor(900, () -> GameState.menuX < 4);
            Phone.press(Phone.FIRE);
        }
    }

    static void dialog(int id) {
        assertTrue("dialog " + id, Phone.waitFor(3000, () -> GameState.sfxPitchD == 1 && GameState.sfxPitchF == id));
        assertTrue(Phone.waitFor(50, () -> GameState.sfxPitchE > 5));
    }

    static void pick(int cell) {
        while (GameState.sfxLengthF / 4 != cell / 4) Phone.press(Phone.DOWN);
        while (GameState.sfxLengthF != cell) Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
    }

    /** Turns up every pair of the dealt round, first with one wrong pair if asked. */
    static void pairCards(boolean mistake) {
        int[] v = new int[16];
        for (int i = 0; i < 16; i++) v[i] = GameState.noteLength[i] == 255 ? -1 : GameState.noteTable[i];
        if (mistake) {
            int a = 0, b = 0;
            while (v[a] < 0) a++;
            while (v[b] < 0 || v[b] == v[a]) b++;
            pick(a);
            pick(b);
            assertEquals(5, GameState.noteStart[b]);
            int c = b;
            assertTrue(Phone.waitFor(100, () -> GameState.noteStart[c] == 1 && GameState.noteLength[c] == 0));
        }
        for (int a = 0; a < 16; a++) {
            for (int b = a + 1; v[a] >= 0 && b < 16; b++) {
                if (v[b] == v[a]) {
                    pick(a);
                    pick(b);
                    v[a] = v[b] = -1;
                }
            }
        }
    }

    @Test
    public void cornerWalkTabsTutorialAndCountdown() {
        room();
        bar(1);
        assertTrue(GameState.holdX >= 254);
        assertTrue(Phone.waitFor(300, () -> GameState.tileHeightA == 5));
        Phone.keys(Phone.UP, Phone.UP);
        assertEquals(3, GameState.cellGap);
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(1, GameState.cellGap);
        Phone.press(Phone.FIRE);
        assertEquals(4, GameState.musicFlag);
        assertEquals(4, GameState.sfxEndB);
        assertEquals(0x10, GameState.tutorialSeen);
        assertEquals(100010, GameState.cursorX);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertTrue(GameState.sfxEndB == 10 || GameState.sfxEndB == 11);
        assertTrue(Phone.waitFor(300, () -> GameState.sfxEndB == 0));
    }

    @Test
    public void cornerRefusesLockedTabsAndBusyPetAndBacksOut() {
        room();
        // food for the pet's lowest need, stat 0
        Phone.serially(() -> {
            GameState.waveSamples[2] = 0;
            GameState.waveBuffer[2] = 1;
            GameState.waveMix[2] = 60;
            GameState.waveEnvelope[2] = 100;
        });
        to(1);
        assertTrue(Phone.waitFor(300, () -> GameState.menuX == 4));
        Phone.press(Phone.FIRE);
        assertEquals(37, GameState.tileStartA);
        Phone.press(Phone.FIRE);
        Phone.serially(() -> {
            GameState.statE = 9;
            GameState.moveSound = 0;
            GameState.miniGameLocked[1] = 1;
            GameState.tileStartA = 0;
            GameState.tileHeightA = 5;
            GameState.cellGap = 0;
        });
        for (int tab = 0; tab < 3; tab++) {
            Phone.press(Phone.FIRE);
            assertEquals(2, GameState.musicFlag);
            Phone.press(Phone.DOWN);
        }
        Phone.serially(() -> GameState.miniGameLocked[1] = 0);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GameState.tileHeightA);
        assertEquals(2, GameState.musicFlag);
    }

    static void finishRun(boolean win) {
        assertTrue(Phone.waitFor(600, () -> GameState.sfxLengthF >= 60));
        Phone.serially(() -> {
            int col = (GameState.sfxLengthE - 15) / 30;
            GameState.sfxEndC = win ? col : (col + 1) % 4;
            GameState.sfxStartA = 2;
            GameState.sfxEndD = 0;
            GameState.voiceIndex = 2;
            GameState.sfxLengthF = 96;
        });
    }

    @Test
    public void lotteryLaneRunWinPaysPrize() {
        play(0, 0);
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.LEFT);
        assertEquals(45, GameState.sfxLengthE);
        Phone.press(Phone.FIRE);
        finishRun(true);
        dialog(2);
        Phone.serially(() -> GameState.colCounts[0] = 1);
        int prize = GameState.arpPatternA * 100;
        int[] s = GameState.tileOffsets.clone();
        Phone.press(Phone.FIRE);
        assertEquals(prize, GameState.boardRight);
        assertEquals(2, GameState.musicFlag);
        assertEquals(s[5] + 3, GameState.tileOffsets[5]);
    }

    @Test
    public void lotteryMissPaysConsolationAndCostsStats() {
        play(0, 0);
        Phone.press(Phone.FIRE);
        finishRun(false);
        dialog(5);
        int pay = GameState.arpPatternB * 100;
        int[] s = GameState.tileOffsets.clone();
        Phone.press(Phone.FIRE);
        assertEquals(pay, GameState.boardRight);
        int[] cost = {4, 4, 4, 1, 1, 2};
        for (int i = 0; i < 6; i++) assertEquals(s[i] - cost[i], GameState.tileOffsets[i]);
        // back in the room the meter settles inside its 30 px bar
        assertTrue(Phone.waitFor(30, () -> GameState.rotationTarget > 8));
        assertEquals(GameState.tileWidthC * 30 / 100, GameState.miniTime);
    }

    @Test
    public void memoryCardsTwoRoundsPayAndRecord() {
        play(1, 5);
        assertEquals(4, GameState.voiceStep);
        assertTrue(Phone.waitFor(600, () -> GameState.sfxEndB == 2));
        pairCards(true);
        dialog(8);
        assertEquals(4, GameState.voiceTimer);
        Phone.press(Phone.FIRE);
        assertEquals(8, GameState.voiceStep);
        assertTrue(Phone.waitFor(900, () -> GameState.sfxEndB == 2));
        pairCards(false);
        dialog(8);
        Phone.press(Phone.SOFT_RIGHT);
        dialog(11);
        int lvl = GameState.statA;
        assertEquals(GameState.levelScores[1][lvl] + 12 * GameState.levelSpeeds[1][lvl], GameState.boardRight);
        Phone.press(Phone.FIRE);
        assertEquals(12, GameState.statBuffer[3]);
        assertEquals(2, GameState.musicFlag);
    }

    @Test
    public void memoryTimeOutEndsWithoutPay() {
        play(1, 5);
        assertTrue(Phone.waitFor(600, () -> GameState.sfxEndB == 2));
        dialog(14);
        int[] s = GameState.tileOffsets.clone();
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.boardRight);
        assertEquals(s[1] - 4, GameState.tileOffsets[1]);
    }

    @Test
    public void jumpAndGrabEndsOnTouchOrMissAndPays() {
        play(2, 1);
        Phone.serially(() -> {
            for (int i = 0; i < 20; i++) {
                GameState.noteChannel[i] = 255;
                GameState.noteLength[i] = 255;
            }
            GameState.noteChannel[0] = 0;
            GameState.noteInstrument[0] = 1;
            GameState.noteStart[0] = GameState.sfxLengthE + 8;
        });
        Phone.press(Phone.LEFT);
        assertEquals(0, GameState.voiceTimer);
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameState.voiceTimer);
        assertTrue(GameState.noteStart[0] >= 300);
        for (int i = 0; i < 300 && GameState.sfxPitchD == 0; i++) Phone.press(i % 3 == 0 ? Phone.RIGHT : Phone.LEFT);
        assertTrue(GameState.sfxPitchF == 17 || GameState.sfxPitchF == 20);
        int n = GameState.voiceTimer, lvl = GameState.statA, sum = 0;
        for (int i = 5; i <= n; i++) sum += i / 5 * GameState.levelScores[2][lvl];
        assertEquals(sum / 10 * 10 + n * GameState.levelSpeeds[2][lvl], GameState.boardRight);
        dialog(GameState.sfxPitchF);
        Phone.serially(() -> GameState.colCounts[2] = 1);
        Phone.press(Phone.FIRE);
        assertEquals(n, GameState.statBuffer[4]);
    }

    /**
     * Plays game C with its keys between frames, as a player would, until the run ends or done
     * holds for the low jumps so far: a low jump when a ground object is about to reach the pet, a
     * high jump when an item to grab comes in reach with nothing else there. Returns the low jumps.
     */
    static int jumpAndGrab(IntPredicate done) {
        int[] low = {0};
        Runnable look = () -> {
            int x = GameState.sfxLengthE, v = GameState.musicNotesC[GameState.voiceVolume], key = 0;
            boolean near = false, grab = false, other = false;
            for (int i = 0; i < 20; i++) {
                int g = GameState.noteTable[i] - GameState.noteVelocity[i] - x, c = GameState.noteStart[i] - 3 * v - x;
                if (GameState.noteLength[i] != 255) {
                    key = g > 5 && g - GameState.noteVelocity[i] <= 5 ? Phone.LEFT : key;
                    near |= g >= -5 && g <= 53;
                }
                if (GameState.noteChannel[i] != 255 && GameState.noteStart[i] < 300 && c >= -16 && c <= 16) {
                    grab |= GameState.noteInstrument[i] == 1;
                    other |= GameState.noteInstrument[i] != 1;
                }
            }
            key = key == 0 && grab && !other && !near ? Phone.RIGHT : key;
            if (key != 0 && GameState.sfxStartA == 0 && GameState.sfxPitchD == 0) {
                low[0] += key == Phone.LEFT ? 1 : 0;
                Draw canvas = (Draw) Display.getDisplay(Session.midlet).getCurrent();
                canvas.keyPressed(key);
                canvas.keyReleased(key);
            }
        };
        for (int f = 0; f < 6000 && GameState.sfxPitchD == 0 && !done.test(low[0]); f++) {
            Display.getDisplay(Session.midlet).callSerially(look);
            Phone.frames(1);
        }
        return low[0];
    }

    @Test
    public void jumpAndGrabReachesLevelOneByPlay() {
        play(2, 1);
        int low = jumpAndGrab(n -> GameState.voiceVolume >= 1 && n >= 2);
        assertEquals(0, GameState.sfxPitchD);
        assertTrue(GameState.voiceTimer >= GameState.musicNotesF[1]);
        assertTrue(low >= 2);
    }

    /** Pulls the line in with RIGHT, resting while musicBeat (which ends the round at 5) is high. */
    static void reel() {
        for (int i = 0; i < 400 && GameState.sfxPitchD == 0; i++) {
            if (GameState.musicBeat < 3) Phone.press(Phone.RIGHT);
            else Phone.frames(1);
        }
    }

    @Test
    public void reelRoundsThenFinalPays() {
        play(3, 2);
        reel();
        dialog(23);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.voiceVolume);
        assertEquals(62, GameState.musicBar);
        assertTrue(Phone.waitFor(300, () -> GameState.sfxEndB == 2 && GameState.sfxPitchD == 0));
        reel();
        dialog(23);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(26, GameState.sfxPitchF);
        int lvl = GameState.statA;
        assertEquals(GameState.levelScores[3][lvl] * 2 + GameState.levelSpeeds[3][lvl], GameState.boardRight);
        dialog(26);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameState.statBuffer[5]);
    }

    @Test
    public void reelTutorialSkipsAndSlackLineFails() {
        room();
        Phone.serially(() -> {
            GameState.tileHeightA = 5;
            GameState.cellGap = 3;
        });
        Phone.press(Phone.FIRE);
        assertEquals(461, GameState.padPatternB);
        Phone.press(Phone.FIRE);
        Phone.press(Canvas.KEY_POUND);
        assertEquals(10, GameState.sfxEndB);
        assertTrue(Phone.waitFor(300, () -> GameState.sfxEndB == 2 && GameState.sfxPitchD == 0));
        for (int i = 0; i < 100 && GameState.sfxPitchD == 0; i++) Phone.press(Phone.LEFT);
        dialog(29);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.boardRight);
        assertEquals(2, GameState.musicFlag);
    }

    @Test
    public void dodgeTurnsReversesAndPaysEscapes() {
        play(4, 2);
        assertEquals(6, GameState.sfxStartA);
        Phone.press(Phone.RIGHT);
        assertEquals(7, GameState.sfxStartA);
        Phone.press(Phone.FIRE);
        assertEquals(3, GameState.sfxStartA);
        Phone.press(Phone.LEFT);
        assertEquals(2, GameState.sfxStartA);
        // chasers heading left (8) turn through 1 toward a player held above and to their right (3)
        int speed = GameState.sfxLengthD;
        Phone.serially(() -> {
            GameState.sfxLengthD = 0;
            GameState.sfxLengthE = 80;
            GameState.sfxLengthF = 30;
            for (int i = 0; i < GameState.boardWidth; i++) {
                GameState.envelopeA[i] = 40;
                GameState.envelopeB[i] = 70;
                GameState.envelopeC[i] = 8;
                GameState.envelopeD[i] = 1;
                GameState.envelopeE[i] = 4;
                GameState.envelopeF[i] = 0;
            }
        });
        assertTrue(Phone.waitFor(10, () -> GameState.envelopeC[0] == 2));
        Phone.serially(() -> GameState.sfxLengthD = speed);
        Phone.serially(() -> GameState.sfxEndD = 12);
        dialog(35);
        int n = GameState.sfxEndD, lvl = GameState.statA, sum = 0;
        assertEquals(n, GameState.voiceTimer);
        for (int i = 10; i <= n; i++) sum += i / 10 * GameState.levelScores[4][lvl];
        assertEquals(sum / 10 * 10 + n * GameState.levelSpeeds[4][lvl], GameState.boardRight);
        Phone.press(Phone.FIRE);
        assertEquals(n, GameState.statBuffer[6]);
    }

    @Test
    public void firstGoodRunBonusRollsOnceAndGrantsTicketEntry() {
        boolean bonus = false, plain = false;
        for (int run = 0; run < 14 && !(bonus && plain); run++) {
            play(3, 2);
            // a drained line ends the run well (the pulls are played in the job's own test)
            Phone.serially(() -> GameState.musicBar = 0);
            dialog(23);
            Phone.serially(() -> {
                GameState.voiceVolume = 7;
                GameState.ticketCount = 1;
            });
            Phone.press(Phone.SOFT_RIGHT);
            dialog(26);
            int[] s = GameState.tileOffsets.clone();
            Phone.press(Phone.FIRE);
            if (GameState.musicFlag == 6) {
                assertEquals(59, GameState.sfxPitchF);
                Phone.press(Phone.FIRE);
                assertEquals(1, GameState.rowCounts[3]);
                assertEquals(1, GameState.colCounts[3]);
                bonus = true;
            } else {
                assertEquals(0, GameState.colCounts[3]);
                plain = true;
            }
            assertEquals(2, GameState.musicFlag);
            assertEquals(s[0] - 4, GameState.tileOffsets[0]);
        }
        assertTrue(bonus && plain);
    }

    @Test
    public void returnToRoomChecksLevelAndQuestOffer() {
        play(1, 5);
        final int assets = GameState.panelHeight;
        Phone.serially(() -> {
            GameState.fontGlyphs[10] = 1;
            GameState.boardRight = 200000 - assets - 800;
            GameState.hiScoreF = 0;
        });
        assertTrue(Phone.waitFor(600, () -> GameState.sfxEndB == 2));
        pairCards(false);
        dialog(8);
        Phone.press(Phone.SOFT_RIGHT);
        dialog(11);
        Phone.serially(() -> GameState.colCounts[1] = 1);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameState.musicFlag);
        assertEquals(1, GameState.statA);
        assertEquals(1, GameState.statB);
        assertEquals(2, GameState.hiScoreF);
    }

    static void barEntry4(int choice) {
        bar(4);
        assertEquals(1, GameState.tileStartA);
        if (choice == 1) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void catchScoresKeepsBestAndReturns() {
        room();
        barEntry4(0);
        assertEquals(9, GameState.tileHeightA);
        dialog(44);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(1, GameState.sfxStartA);
        dialog(47);
        int best = GameState.voiceTimer;
        assertEquals(best, GameState.statBuffer[0]);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.voiceTimer);
        dialog(47);
        assertEquals(Math.max(best, GameState.voiceTimer), GameState.statBuffer[0]);
        int s4 = GameState.tileOffsets[4], gain = GameState.voiceTimer / 2;
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GameState.tileHeightA);
        assertEquals(Math.min(100, s4 + gain), GameState.tileOffsets[4]);
        // item 40 still unlocks game D in the corner
        Phone.serially(() -> {
            GameState.tileHeightA = 5;
            GameState.cellGap = 3;
        });
        Phone.press(Phone.FIRE);
        assertEquals(6, GameState.musicFlag);
    }

    @Test
    public void juggleKeepsBallUpScoresAndReturns() {
        room();
        barEntry4(1);
        assertEquals(8, GameState.tileHeightA);
        dialog(41);
        Phone.press(Phone.FIRE);
        int vx = GameState.miniSpeedX;
        Phone.press(GameState.sfxLengthE < 60 ? Canvas.KEY_NUM9 : Canvas.KEY_NUM7);
        assertEquals(Math.abs(vx), Math.abs(GameState.miniSpeedX));
        for (int i = 0; i < 600 && GameState.sfxPitchD == 0; i++) {
            Phone.frames(1);
            int col = Math.max(0, Math.min(2, GameState.sfxLengthE / 40));
            int row = Math.max(0, Math.min(2, (GameState.sfxLengthF - 20) / 30));
            if (GameState.sfxLengthF > 70) Phone.press(Canvas.KEY_NUM1 + row * 3 + col);
        }
        dialog(39);
        assertEquals(GameState.voiceTimer, GameState.statBuffer[1]);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.sfxPitchD);
        dialog(39);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GameState.tileHeightA);
        assertEquals(2, GameState.musicFlag);
    }
}
