import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import org.junit.Test;

/**
 * Phone calls, the pet's outings, visitors, the story screens and the pet's own scenes, played
 * with keys in the room (jobs J41, J42, J43, J46, J47).
 */
public class EventJobsTest {

    /** A fresh room after quest 10, with no event, visitor or notice pending. */
    private static void room() {
        Phone.boot();
        Phone.serially(() -> GameState.loadedSlot = 0); // a save would turn Start into Continue
        Phone.newGame();
        Phone.serially(() -> {
            GameState.cursorY = GameState.eventStep = GameState.nextPiece = -1;
            GameState.eventAmount = GameState.boardBottom = GameState.statB = GameState.menuX = 0;
            GameState.statE = 10;
            GameState.statG = -1;
            GameState.ghostY = 1;
            GameState.barColumn = GameState.barPage = 0;
            Arrays.fill(GameState.kickOffsets[1], 0);
        });
    }

    /** Makes every answered call roll a quest offer (quest = true) or a money event. */
    private static int[][] bands(boolean quest) {
        int[][] old = GameState.eventChances;
        int[][] b = new int[3][6];
        Arrays.fill(b[1], quest ? 11 : 0);
        Phone.serially(() -> GameState.eventChances = b);
        return old;
    }

    @Test
    public void phoneRingsAndAnsweredCallOffersEventQuest() {
        room();
        int[][] old = bands(true);
        try {
            Phone.serially(() -> {
                GameState.waveSamples[2] = 33;
                GameState.dropSound = 1;
                Arrays.fill(GameState.fontGlyphs, 31, 34, 0);
                GameState.rowBuffer[1] = 1000;
                GameState.menuX = 0;
            });
            Phone.waitFor(600, () -> GameState.cursorY == 0);
            assertEquals(0, GameState.cursorY);
            Phone.press(Phone.FIRE);
            assertEquals(0, GameState.eventStep);
            int quest = 31 + GameState.eventType;
            Phone.press(Phone.FIRE);
            assertEquals("quest 10 is not cleared: asks first", 1, GameState.eventStep);
            Phone.press(Phone.FIRE);
            assertEquals(quest, GameState.statE);
            assertEquals(-1, GameState.cursorY);
        } finally {
            Phone.serially(() -> GameState.eventChances = old);
        }
    }

    @Test
    public void phoneMoneyEventsPayRefuseAndSettleLater() {
        room();
        int[][] old = bands(false);
        try {
            Phone.serially(() -> { GameState.dropSound = 1; GameState.boardRight = 100000; GameState.cursorY = 0; });
            Phone.press(Phone.FIRE);
            assertTrue(GameState.eventType == 3 || GameState.eventType == 4);
            Phone.serially(() -> GameState.eventType = 3);
            Phone.press(Phone.FIRE);
            assertEquals(2, GameState.eventStep);
            Phone.serially(() -> GameState.eventAmount = 3);
            Phone.press(Phone.FIRE);
            assertEquals(70000, GameState.boardRight);
            assertEquals(8, GameState.eventType);
            Phone.press(Phone.FIRE);
            assertEquals(-1, GameState.cursorY);
            // the next call pays a pending sum back doubled
            Phone.serially(() -> { GameState.eventAmount = 3; GameState.cursorY = 0; });
            Phone.press(Phone.FIRE);
            assertEquals(130000, GameState.boardRight);
            assertEquals(12, GameState.eventType);
            Phone.press(Phone.FIRE);
            // type 4 without enough money is refused and costs 15
            Phone.serially(() -> { GameState.boardRight = 20000; GameState.cursorY = 0; });
            Phone.press(Phone.FIRE);
            Phone.serially(() -> GameState.eventType = 4);
            Phone.press(Phone.FIRE);
            Phone.serially(() -> GameState.eventAmount = 3);
            int stat = GameState.tileOffsets[4];
            Phone.press(Phone.FIRE);
            assertEquals(11, GameState.eventType);
            assertEquals(20000, GameState.boardRight);
            assertEquals(stat - 15, GameState.tileOffsets[4]);
        } finally {
            Phone.serially(() -> GameState.eventChances = old);
        }
    }

    @Test
    public void phoneHangUpDeclinesMessagesAndTimeout() {
        room();
        int[][] old = bands(false);
        try {
            Phone.serially(() -> { GameState.dropSound = 1; GameState.cursorY = 0; });
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(-1, GameState.cursorY);
            assertEquals("hanging up opens no pause menu", 0, GameState.tileStartB);
            // declining type 4 costs 5 at the offer, 10 at the sum
            for (int cost : new int[]{5, 10}) {
                Phone.serially(() -> GameState.cursorY = 0);
                Phone.press(Phone.FIRE);
                Phone.serially(() -> GameState.eventType = 4);
                if (cost == 10) {
                    Phone.press(Phone.FIRE);
                    assertEquals(2, GameState.eventStep);
                }
                int stat = GameState.tileOffsets[4];
                Phone.press(Phone.SOFT_RIGHT);
                assertEquals(7, GameState.eventType);
                assertEquals(stat - cost, GameState.tileOffsets[4]);
                Phone.press(Phone.FIRE);
                assertEquals(-1, GameState.cursorY);
            }
            // before quest 10 every call is a plain message
            Phone.serially(() -> { GameState.statE = 5; GameState.cursorY = 0; });
            Phone.press(Phone.FIRE);
            assertEquals(1, GameState.cursorY);
            assertEquals(-1, GameState.eventStep);
            Phone.press(Phone.FIRE);
            assertEquals(-1, GameState.cursorY);
            // an unanswered call stops ringing after 10 seconds
            Phone.serially(() -> { GameState.cursorY = 0; GameState.pieceY = 8; });
            Phone.waitFor(200, () -> GameState.cursorY == -1);
            assertEquals(-1, GameState.cursorY);
        } finally {
            Phone.serially(() -> GameState.eventChances = old);
        }
    }

    @Test
    public void petGoesOutAndComesBackWithOutcome() {
        room();
        for (int i = 0; i < 40 && GameState.holdX != 249; i++) {
            Phone.serially(() -> {
                if (GameState.holdX != 249) {
                    GameState.rowBuffer[0] = 1000;
                    GameState.rowBuffer[1] = 0;
                    GameState.menuX = 0;
                }
            });
            Phone.frames(3);
        }
        Phone.waitFor(300, () -> GameState.tileStartA == 71);
        assertEquals(71, GameState.tileStartA);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.tileStartA);
        Phone.waitFor(400, () -> GameState.menuX == 7);
        assertEquals(7, GameState.menuX);
        Phone.serially(() -> { GameState.holdPiece = 14; GameState.boardRight = 100000; });
        Phone.waitFor(400, () -> GameState.nextPiece == 14);
        assertEquals(14, GameState.nextPiece);
        int lost = 100000 - GameState.boardRight;
        assertTrue("1-5 % lost: " + lost, lost >= 1000 && lost <= 5000 && lost % 1000 == 0);
        Phone.press(Phone.FIRE);
        assertEquals(-1, GameState.nextPiece);
    }

    @Test
    public void decliningOutingCostsStatsAndOutingGiftIsFree() {
        room();
        Phone.serially(() -> GameState.tileStartA = 71);
        int s4 = GameState.tileOffsets[4], s5 = GameState.tileOffsets[5];
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GameState.tileStartA);
        assertEquals(s4 - 6, GameState.tileOffsets[4]);
        assertEquals(s5 - 3, GameState.tileOffsets[5]);
        // a scrolled shop list must not change the gift of outcome 11
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        for (int i = 0; i < 5; i++) {
            Phone.waitFor(40, () -> GameState.menuAnim == 0);
            Phone.press(Phone.DOWN);
        }
        assertTrue(GameState.tweenDuration > 0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.serially(() -> {
            GameState.boardRight = 100000;
            GameState.menuX = 7; // away on an outing that ends now with outcome 11
            GameState.holdPiece = 11;
            GameState.rowBuffer[4] = 1000;
        });
        Phone.waitFor(100, () -> GameState.nextPiece == 11);
        assertEquals(GameState.shadowColor, GameState.waveSamples[2]);
        assertEquals(100000, GameState.boardRight);
    }

    @Test
    public void visitor20TakesMoneyAndSavesSilently() throws Exception {
        room();
        Phone.serially(() -> {
            Storage.save("jack.sav", new byte[0]);
            GameState.statA = 1;
            GameState.statK = 1; // its level milestone shown (a milestone dialog stops the timers)
            GameState.cellSize = 0;
            GameState.boardRight = 100000;
            GameState.rowBuffer[6] = 1000;
            GameState.rowBuffer[0] = GameState.rowBuffer[1] = GameState.rowBuffer[2] = 0;
            GameState.menuX = 0;
        });
        // the pet may first walk to an item and use it
        Phone.waitFor(600, () -> GameState.boardRight != 100000);
        int lost = 100000 - GameState.boardRight;
        assertTrue("1-5 % taken: " + lost, lost >= 1000 && lost <= 5000);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Storage.load("jack.sav")));
        in.skipBytes(24);
        assertEquals(GameState.boardRight, in.readInt());
        assertNotEquals("no save notice", 59, GameState.tileStartA);
        Phone.waitFor(200, () -> GameState.boardBottom == 1);
        assertEquals(1, GameState.boardBottom);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.boardBottom);
    }

    @Test
    public void visitor20IsTurnedAwayWhenItem32IsPlaced() {
        room();
        Phone.serially(() -> {
            GameState.statA = 1;
            GameState.statK = 1; // its level milestone shown (a milestone dialog stops the timers)
            GameState.boardRight = 100000;
            GameState.waveSamples[2] = 32;
            GameState.waveBuffer[2] = 0;
        });
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.RIGHT);
        Phone.waitFor(40, () -> GameState.menuAnim == 0);
        Phone.keys(Phone.FIRE, Phone.FIRE, Phone.SOFT_RIGHT);
        assertEquals(1, GameState.cellSize);
        Phone.serially(() -> {
            GameState.rowBuffer[6] = 1000;
            GameState.rowBuffer[0] = GameState.rowBuffer[1] = GameState.rowBuffer[2] = 0;
            GameState.menuX = 0;
            GameState.cursorY = GameState.nextPiece = -1;
        });
        Phone.waitFor(600, () -> GameState.boardBottom != 0);
        assertEquals(2, GameState.boardBottom);
        assertEquals(100000, GameState.boardRight);
    }

    @Test
    public void statVisitorComesAndLateVisitorsWaitBeforeDismissal() {
        room();
        Phone.serially(() -> {
            Arrays.fill(GameState.tileOffsets, 0, 6, 50);
            GameState.tileOffsets[0] = 95;
            GameState.rowBuffer[2] = 1000;
            GameState.rowBuffer[0] = GameState.rowBuffer[1] = 0;
        });
        Phone.waitFor(600, () -> GameState.nextPiece != -1);
        assertEquals(0, GameState.nextPiece);
        Phone.press(Phone.FIRE);
        assertEquals(-1, GameState.nextPiece);
        Phone.serially(() -> { GameState.nextPiece = 15; GameState.pieceRot = 0; });
        Phone.press(Phone.FIRE);
        assertEquals(15, GameState.nextPiece);
        Phone.waitFor(60, () -> GameState.pieceRot >= 30);
        Phone.press(Phone.FIRE);
        assertEquals(-1, GameState.nextPiece);
    }

    @Test
    public void gameOverEndsTheGameAndTheNextGameCanPause() {
        room();
        Phone.serially(() -> {
            Arrays.fill(GameState.tileOffsets, 0, 6, 5);
        });
        Phone.waitFor(50, () -> GameState.replayLength == 1);
        assertEquals(7, GameState.tileHeightA);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.musicFlag);
        Phone.newGame();
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, GameState.tileStartB);
    }

    @Test
    public void wealthStoryAfterMiniGameRewardsThePet() {
        room();
        Phone.serially(() -> { GameState.boardRight = 3000000; GameState.cursorX = 100002; });
        Phone.press(Phone.RIGHT);
        // a pet busy with an item (menuX 4) would answer with popup 37
        Phone.pressAfter(() -> GameState.menuX = 0, Phone.FIRE);
        Phone.waitFor(300, () -> GameState.tileHeightA == 5);
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals(4, GameState.musicFlag);
        for (int i = 0; i < 10 && GameState.sfxEndB == 4; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.waitFor(300, () -> GameState.sfxEndB == 0);
        Phone.press(Phone.FIRE);
        Phone.waitFor(600, () -> GameState.sfxPitchD == 1 && GameState.sfxPitchE > 5);
        assertEquals(4, GameState.musicFlag);
        // the story needs a clock second that is a multiple of 10
        Phone.waitFor(400, () -> GameState.tileRowsA[2] % 10 == 9);
        Phone.waitFor(100, () -> GameState.tileRowsA[2] % 10 == 0);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameState.replayLength);
        assertEquals(738, GameState.redoCount);
        int rep = GameState.hiScoreD;
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(741, GameState.redoCount);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.replayLength);
        assertEquals(rep + 1, GameState.hiScoreD);
        assertEquals(8, GameState.menuX);
        assertEquals(100, GameState.tileOffsets[0]);
    }

    @Test
    public void endingAfterFullAlbum() {
        room();
        Phone.serially(() -> {
            GameState.ticketCount = 1;
            Arrays.fill(GameState.rowCounts, 0, 7, 1);
            GameState.hiScoreD = 100;
        });
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(10, GameState.tileHeightA);
        Phone.press(Phone.FIRE);
        assertEquals(3, GameState.replayLength);
        Phone.press(Phone.FIRE);
        Phone.waitFor(100, () -> GameState.redoCount == 745);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(110, GameState.hiScoreD);
        assertEquals(9, GameState.menuX);
        Phone.serially(() -> GameState.rowBuffer[5] = 1000);
        Phone.waitFor(20, () -> GameState.menuX != 9);
        assertNotEquals(9, GameState.menuX);
    }

    @Test
    public void petIsCarriedAwayAfterItem34AndReturns() {
        room();
        Phone.serially(() -> {
            GameState.waveSamples[2] = 34;
            GameState.waveMix[2] = 60;
            GameState.waveEnvelope[2] = 95;
            GameState.waveSamples[3] = 25;
            GameState.waveBuffer[2] = GameState.waveBuffer[3] = GameState.ticketCount = 1;
            GameState.colCounts[6] = GameState.rowCounts[6] = 0;
            Arrays.fill(GameState.tileOffsets, 0, 5, 90);
        });
        // the pet goes to item 34 by itself while stat 5, which it serves, is the lowest (and no
        // outing or visitor comes between); one use in three starts the scene
        for (int k = 0; k < 30 && GameState.tileHeightA != 6; k++) {
            Phone.serially(() -> {
                GameState.tileOffsets[5] = 5;
                GameState.rowBuffer[0] = GameState.rowBuffer[2] = 0;
            });
            Phone.waitFor(300, () -> GameState.tileHeightA == 6 || GameState.menuX == 4);
            Phone.waitFor(200, () -> GameState.tileHeightA == 6 || GameState.menuX != 4);
        }
        assertEquals(6, GameState.tileHeightA);
        Phone.waitFor(400, () -> GameState.menuX == 6 && GameState.tileHeightA == 0);
        assertEquals(6, GameState.menuX);
        Phone.serially(() -> GameState.rowBuffer[3] = 1000);
        Phone.waitFor(20, () -> GameState.menuX != 6);
        assertEquals(95, GameState.sfxPitchF);
        assertEquals(1, GameState.rowCounts[6]);
        Phone.waitFor(20, () -> GameState.sfxPitchE > 5);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.sfxPitchD);
    }
}
