/*
 * Plays the room's events end to end. Each test resets a room with room(), forces an event by
 * setting GameState fields (mostly timers set to 1000) inside Phone.serially so they land between
 * frames, then presses keys and waits for the states the game should reach. -1 means no phone
 * call, event step or visitor, and popup 0 means no popup. bands swaps GameState.eventChances for
 * a fixed table, and each test that uses it restores the old table in finally so later tests see
 * the real odds.
 */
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
        Phone.serially(() -> GameState.saveExists = 0); // a save would turn Start into Continue
        Phone.newGame();
        Phone.serially(() -> {
            // -1 is the idle value of phoneState, eventStep and visitorId; the 0 fields leave no
            // result, notice or pet action pending.
            GameState.phoneState = GameState.eventStep = GameState.visitorId = -1;
            GameState.eventAmount = GameState.eventResult = GameState.levelUpNotice = GameState.petState = 0;
            // Quest 10 is the threshold the phone tests depend on: below it every call is a plain
            // message.
            GameState.quest = 10;
            GameState.noticeState = -1;
            GameState.firstTheftDone = 1;
            GameState.barColumn = GameState.barPage = 0;
            Arrays.fill(GameState.decayTimers[1], 0);
        });
    }

    /** Makes every answered call roll a quest offer (quest = true) or a money event. */
    private static int[][] bands(boolean quest) {
        // The old table is read before the swap and returned so the caller can restore it.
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
                GameState.itemIds[2] = 33;
                GameState.phoneOwned = 1;
                // Quests 31..33 are marked not cleared (the fill end 34 is exclusive), so any of
                // the three offers is allowed and eventType picks one as 31 + type.
                Arrays.fill(GameState.questCleared, 31, 34, 0);
                // eventTimers[1] at 1000 sets off the call, and phoneState 0 means it is ringing.
                GameState.eventTimers[1] = 1000;
                GameState.petState = 0;
            });
            Phone.waitFor(600, () -> GameState.phoneState == 0);
            assertEquals(0, GameState.phoneState);
            Phone.press(Phone.FIRE);
            // Three FIREs: answer to the offer (step 0), reach the confirmation (step 1), accept.
            // After that quest is the offered one and the call is over (-1).
            assertEquals(0, GameState.eventStep);
            int quest = 31 + GameState.eventType;
            Phone.press(Phone.FIRE);
            assertEquals("quest 10 is not cleared: asks first", 1, GameState.eventStep);
            Phone.press(Phone.FIRE);
            assertEquals(quest, GameState.quest);
            assertEquals(-1, GameState.phoneState);
        } finally {
            Phone.serially(() -> GameState.eventChances = old);
        }
    }

    @Test
    public void phoneMoneyEventsPayRefuseAndSettleLater() {
        room();
        int[][] old = bands(false);
        try {
            Phone.serially(() -> { GameState.phoneOwned = 1; GameState.money = 100000; GameState.phoneState = 0; });
            Phone.press(Phone.FIRE);
            // With the row-1 chances at 0 the answered call is a money event of type 3 or 4; the
            // test then forces 3.
            assertTrue(GameState.eventType == 3 || GameState.eventType == 4);
            Phone.serially(() -> GameState.eventType = 3);
            Phone.press(Phone.FIRE);
            assertEquals(2, GameState.eventStep);
            // eventAmount 3 pays 30000: money goes from 100000 to 70000 and the result shows as
            // type 8.
            Phone.serially(() -> GameState.eventAmount = 3);
            Phone.press(Phone.FIRE);
            assertEquals(70000, GameState.money);
            assertEquals(8, GameState.eventType);
            Phone.press(Phone.FIRE);
            assertEquals(-1, GameState.phoneState);
            // the next call pays a pending sum back doubled
            Phone.serially(() -> { GameState.eventAmount = 3; GameState.phoneState = 0; });
            Phone.press(Phone.FIRE);
            assertEquals(130000, GameState.money);
            assertEquals(12, GameState.eventType);
            Phone.press(Phone.FIRE);
            // type 4 without enough money is refused and costs 15
            Phone.serially(() -> { GameState.money = 20000; GameState.phoneState = 0; });
            Phone.press(Phone.FIRE);
            Phone.serially(() -> GameState.eventType = 4);
            Phone.press(Phone.FIRE);
            Phone.serially(() -> GameState.eventAmount = 3);
            // Amount 3 needs 30000 but only 20000 is held, so money stays at 20000, stat 4 drops
            // by 15 and the type becomes 11.
            int stat = GameState.petStats[4];
            Phone.press(Phone.FIRE);
            assertEquals(11, GameState.eventType);
            assertEquals(20000, GameState.money);
            assertEquals(stat - 15, GameState.petStats[4]);
        } finally {
            Phone.serially(() -> GameState.eventChances = old);
        }
    }

    @Test
    public void phoneHangUpDeclinesMessagesAndTimeout() {
        room();
        int[][] old = bands(false);
        try {
            Phone.serially(() -> { GameState.phoneOwned = 1; GameState.phoneState = 0; });
            // Hanging up with SOFT_RIGHT while ringing ends the call without opening the pause
            // menu that SOFT_RIGHT opens in the gameOver test.
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(-1, GameState.phoneState);
            assertEquals("hanging up opens no pause menu", 0, GameState.pauseMenu);
            // declining type 4 costs 5 at the offer, 10 at the sum
            for (int cost : new int[]{5, 10}) {
                Phone.serially(() -> GameState.phoneState = 0);
                Phone.press(Phone.FIRE);
                Phone.serially(() -> GameState.eventType = 4);
                // In the cost-10 round an extra FIRE reaches the sum step (eventStep 2) before
                // declining. Both rounds end with type 7 and a FIRE that hangs up.
                if (cost == 10) {
                    Phone.press(Phone.FIRE);
                    assertEquals(2, GameState.eventStep);
                }
                int stat = GameState.petStats[4];
                Phone.press(Phone.SOFT_RIGHT);
                assertEquals(7, GameState.eventType);
                assertEquals(stat - cost, GameState.petStats[4]);
                Phone.press(Phone.FIRE);
                assertEquals(-1, GameState.phoneState);
            }
            // before quest 10 every call is a plain message
            Phone.serially(() -> { GameState.quest = 5; GameState.phoneState = 0; });
            Phone.press(Phone.FIRE);
            assertEquals(1, GameState.phoneState);
            assertEquals(-1, GameState.eventStep);
            Phone.press(Phone.FIRE);
            assertEquals(-1, GameState.phoneState);
            // an unanswered call stops ringing after 10 seconds
            Phone.serially(() -> { GameState.phoneState = 0; GameState.ringTime = 8; });
            Phone.waitFor(200, () -> GameState.phoneState == -1);
            assertEquals(-1, GameState.phoneState);
        } finally {
            Phone.serially(() -> GameState.eventChances = old);
        }
    }

    @Test
    public void petGoesOutAndComesBackWithOutcome() {
        room();
        // Outings are pushed until targetSlot reaches 249. Each round re-arms timer 0, clears the
        // call timer, frees the pet and lets 3 frames run. The check is repeated inside serially
        // so a target reached in the meantime is not disturbed.
        for (int i = 0; i < 40 && GameState.targetSlot != 249; i++) {
            Phone.serially(() -> {
                if (GameState.targetSlot != 249) {
                    GameState.eventTimers[0] = 1000;
                    GameState.eventTimers[1] = 0;
                    GameState.petState = 0;
                }
            });
            Phone.frames(3);
        }
        // Popup 71 asks about the outing. FIRE accepts it, and petState 7 then means the pet is
        // away.
        Phone.waitFor(300, () -> GameState.popup == 71);
        assertEquals(71, GameState.popup);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.popup);
        Phone.waitFor(400, () -> GameState.petState == 7);
        assertEquals(7, GameState.petState);
        // Forcing visitor 14 as the return makes the outing cost money: with 100000 held, the loss
        // must be 1000..5000 in steps of 1000, that is 1 to 5 percent.
        Phone.serially(() -> { GameState.nextVisitorId = 14; GameState.money = 100000; });
        Phone.waitFor(400, () -> GameState.visitorId == 14);
        assertEquals(14, GameState.visitorId);
        int lost = 100000 - GameState.money;
        assertTrue("1-5 % lost: " + lost, lost >= 1000 && lost <= 5000 && lost % 1000 == 0);
        Phone.press(Phone.FIRE);
        assertEquals(-1, GameState.visitorId);
    }

    @Test
    public void decliningOutingCostsStatsAndOutingGiftIsFree() {
        room();
        Phone.serially(() -> GameState.popup = 71);
        int s4 = GameState.petStats[4], s5 = GameState.petStats[5];
        // Declining popup 71 with SOFT_RIGHT costs 6 of stat 4 and 3 of stat 5.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GameState.popup);
        assertEquals(s4 - 6, GameState.petStats[4]);
        assertEquals(s5 - 3, GameState.petStats[5]);
        // a scrolled shop list must not change the gift of outcome 11
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        // Each DOWN first waits for menuAnim 0, so every press lands on a settled list and the
        // five presses scroll it (listOffset above 0).
        for (int i = 0; i < 5; i++) {
            Phone.waitFor(40, () -> GameState.menuAnim == 0);
            Phone.press(Phone.DOWN);
        }
        assertTrue(GameState.listOffset > 0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.serially(() -> {
            GameState.money = 100000;
            GameState.petState = 7; // away on an outing that ends now with outcome 11
            GameState.nextVisitorId = 11;
            GameState.eventTimers[4] = 1000;
        });
        Phone.waitFor(100, () -> GameState.visitorId == 11);
        // The gift in slot 2 must be the item at listRow, not one shifted by listOffset, and it
        // must cost nothing.
        assertEquals(GameState.listRow, GameState.itemIds[2]);
        assertEquals(100000, GameState.money);
    }

    @Test
    public void visitor20TakesMoneyAndSavesSilently() throws Exception {
        room();
        Phone.serially(() -> {
            // An empty save is written first, so the save read later can only hold what the game
            // wrote during the theft.
            Storage.save("jack.sav", new byte[0]);
            GameState.level = 1;
            GameState.milestonesShown = 1; // its level milestone shown (a milestone dialog stops the timers)
            GameState.theftGuard = 0;
            GameState.money = 100000;
            GameState.eventTimers[6] = 1000;
            // Timers 0, 1 and 2 are zeroed so no outing, call or stat visitor comes before visitor
            // 20.
            GameState.eventTimers[0] = GameState.eventTimers[1] = GameState.eventTimers[2] = 0;
            GameState.petState = 0;
        });
        // the pet may first walk to an item and use it
        Phone.waitFor(600, () -> GameState.money != 100000);
        int lost = 100000 - GameState.money;
        assertTrue("1-5 % taken: " + lost, lost >= 1000 && lost <= 5000);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Storage.load("jack.sav")));
        // Money sits at byte 24 of jack.sav as a big-endian int, as DataInputStream reads it, and
        // it must equal the money left after the theft.
        in.skipBytes(24);
        assertEquals(GameState.money, in.readInt());
        assertNotEquals("no save notice", 59, GameState.popup);
        // eventResult 1 is the theft's result screen; FIRE clears it back to 0.
        Phone.waitFor(200, () -> GameState.eventResult == 1);
        assertEquals(1, GameState.eventResult);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.eventResult);
    }

    @Test
    public void visitor20IsTurnedAwayWhenItem32IsPlaced() {
        room();
        Phone.serially(() -> {
            GameState.level = 1;
            GameState.milestonesShown = 1; // its level milestone shown (a milestone dialog stops the timers)
            GameState.money = 100000;
            GameState.itemIds[2] = 32;
            GameState.itemPlacement[2] = 0;
        });
        // This key sequence goes through the room menus, waiting for menuAnim midway, and must end
        // with theftGuard 1 given item 32 in slot 2.
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.RIGHT);
        Phone.waitFor(40, () -> GameState.menuAnim == 0);
        Phone.keys(Phone.FIRE, Phone.FIRE, Phone.SOFT_RIGHT);
        assertEquals(1, GameState.theftGuard);
        Phone.serially(() -> {
            GameState.eventTimers[6] = 1000;
            GameState.eventTimers[0] = GameState.eventTimers[1] = GameState.eventTimers[2] = 0;
            GameState.petState = 0;
            GameState.phoneState = GameState.visitorId = -1;
        });
        Phone.waitFor(600, () -> GameState.eventResult != 0);
        // With the guard set, visitor 20 ends with eventResult 2 and money stays at 100000.
        assertEquals(2, GameState.eventResult);
        assertEquals(100000, GameState.money);
    }

    @Test
    public void statVisitorComesAndLateVisitorsWaitBeforeDismissal() {
        room();
        Phone.serially(() -> {
            Arrays.fill(GameState.petStats, 0, 6, 50);
            // Stat 0 at 95 with the others at 50 makes visitor 0 arrive once timer 2 fires.
            GameState.petStats[0] = 95;
            GameState.eventTimers[2] = 1000;
            GameState.eventTimers[0] = GameState.eventTimers[1] = 0;
        });
        Phone.waitFor(600, () -> GameState.visitorId != -1);
        assertEquals(0, GameState.visitorId);
        Phone.press(Phone.FIRE);
        assertEquals(-1, GameState.visitorId);
        // A FIRE at visitorTimer 0 does not send visitor 15 away; a FIRE after the timer reaches
        // 30 does.
        Phone.serially(() -> { GameState.visitorId = 15; GameState.visitorTimer = 0; });
        Phone.press(Phone.FIRE);
        assertEquals(15, GameState.visitorId);
        Phone.waitFor(60, () -> GameState.visitorTimer >= 30);
        Phone.press(Phone.FIRE);
        assertEquals(-1, GameState.visitorId);
    }

    @Test
    public void gameOverEndsTheGameAndTheNextGameCanPause() {
        room();
        Phone.serially(() -> {
            // All six stats at 5 end the game. Story 1 starts in room mode 7, FIRE leads to
            // gameMode 1, and a new game must still open the pause menu with SOFT_RIGHT.
            Arrays.fill(GameState.petStats, 0, 6, 5);
        });
        Phone.waitFor(50, () -> GameState.storyMode == 1);
        assertEquals(7, GameState.roomMode);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.gameMode);
        Phone.newGame();
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, GameState.pauseMenu);
    }

    @Test
    public void wealthStoryAfterMiniGameRewardsThePet() {
        room();
        // These values meet the conditions of the wealth story that follows the mini game.
        Phone.serially(() -> { GameState.money = 3000000; GameState.playLog = 100002; });
        Phone.press(Phone.RIGHT);
        // a pet busy with an item (petState 4) would answer with popup 37
        Phone.pressAfter(() -> GameState.petState = 0, Phone.FIRE);
        Phone.waitFor(300, () -> GameState.roomMode == 5);
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals(4, GameState.gameMode);
        // FIRE is pressed up to 10 times while miniState is 4, then the test waits for miniState
        // to return to 0.
        for (int i = 0; i < 10 && GameState.miniState == 4; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.waitFor(300, () -> GameState.miniState == 0);
        Phone.press(Phone.FIRE);
        // The result dialog is pressed only after dialogTimer passes 5, and gameMode is still 4 at
        // that point.
        Phone.waitFor(600, () -> GameState.dialogOpen == 1 && GameState.dialogTimer > 5);
        assertEquals(4, GameState.gameMode);
        // the story needs a clock second that is a multiple of 10
        Phone.waitFor(400, () -> GameState.clockValues[2] % 10 == 9);
        // Waiting for a second ending in 9 and then one ending in 0 makes the FIRE land early in a
        // multiple-of-10 second rather than at its end.
        Phone.waitFor(100, () -> GameState.clockValues[2] % 10 == 0);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameState.storyMode);
        assertEquals(738, GameState.storyPage);
        int rep = GameState.reputation;
        // Two FIREs move from page 738 to 741 and a third closes the story: reputation rises by 1,
        // petState becomes 8 and stat 0 becomes 100.
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(741, GameState.storyPage);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.storyMode);
        assertEquals(rep + 1, GameState.reputation);
        assertEquals(8, GameState.petState);
        assertEquals(100, GameState.petStats[0]);
    }

    @Test
    public void endingAfterFullAlbum() {
        room();
        Phone.serially(() -> {
            GameState.ticketCount = 1;
            // Entries 0..6 of collection are set (the fill end 7 is exclusive), which fills the
            // album; together with one ticket and reputation 100 this opens the ending.
            Arrays.fill(GameState.collection, 0, 7, 1);
            GameState.reputation = 100;
        });
        // Starting from bar column 0, set by room(), eight RIGHTs followed by FIRE, DOWN and FIRE
        // reach roomMode 10.
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(10, GameState.roomMode);
        Phone.press(Phone.FIRE);
        assertEquals(3, GameState.storyMode);
        Phone.press(Phone.FIRE);
        Phone.waitFor(100, () -> GameState.storyPage == 745);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        // The ending adds 10 reputation (100 to 110) and leaves the pet in state 9 until timer 5
        // fires.
        assertEquals(110, GameState.reputation);
        assertEquals(9, GameState.petState);
        Phone.serially(() -> GameState.eventTimers[5] = 1000);
        Phone.waitFor(20, () -> GameState.petState != 9);
        assertNotEquals(9, GameState.petState);
    }

    @Test
    public void petIsCarriedAwayAfterItem34AndReturns() {
        room();
        Phone.serially(() -> {
            GameState.itemIds[2] = 34;
            GameState.itemX[2] = 60;
            GameState.itemY[2] = 95;
            GameState.itemIds[3] = 25;
            // eventsDone[6] and collection[6] at 0 leave the scene unseen; collection[6] becomes 1
            // when the pet returns.
            GameState.itemPlacement[2] = GameState.itemPlacement[3] = GameState.ticketCount = 1;
            GameState.eventsDone[6] = GameState.collection[6] = 0;
            // Stats 0..4 at 90, with stat 5 forced to 5 in every round, keep stat 5 the lowest.
            Arrays.fill(GameState.petStats, 0, 5, 90);
        });
        // the pet goes to item 34 by itself while stat 5, which it serves, is the lowest (and no
        // outing or visitor comes between); one use in three starts the scene
        for (int k = 0; k < 30 && GameState.roomMode != 6; k++) {
            Phone.serially(() -> {
                GameState.petStats[5] = 5;
                GameState.eventTimers[0] = GameState.eventTimers[2] = 0;
            });
            // Each round waits for the pet to start using an item (petState 4) and then to stop;
            // up to 30 rounds cover the one-in-three chance.
            Phone.waitFor(300, () -> GameState.roomMode == 6 || GameState.petState == 4);
            Phone.waitFor(200, () -> GameState.roomMode == 6 || GameState.petState != 4);
        }
        assertEquals(6, GameState.roomMode);
        // After the scene the pet is away (petState 6) with the room back in mode 0; timer 3
        // brings it back with dialog 95.
        Phone.waitFor(400, () -> GameState.petState == 6 && GameState.roomMode == 0);
        assertEquals(6, GameState.petState);
        Phone.serially(() -> GameState.eventTimers[3] = 1000);
        Phone.waitFor(20, () -> GameState.petState != 6);
        assertEquals(95, GameState.dialogId);
        assertEquals(1, GameState.collection[6]);
        Phone.waitFor(20, () -> GameState.dialogTimer > 5);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.dialogOpen);
    }
}
