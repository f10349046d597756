/*
 * Drives the booted game with key presses and frame waits to check the mini-game corner, the five
 * corner games, their payout dialogs and the two room games. Each test begins with room(), which
 * starts a new game and writes GameState fields through Phone.serially, the same route every
 * direct state write in these tests takes. play() then opens a corner tab and waits for that
 * game's play state. The helpers read GameState to steer input, for example finding card pairs
 * from the card arrays or aiming jumps from object positions. Payouts are recomputed from
 * bonusTable and pointTable, indexed by game and level, so the checks follow the tables rather
 * than fixed sums.
 */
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
        // Clearing tutorialSeen here means any corner tab started after room() shows its tutorial
        // first, as cornerWalkTabsTutorialAndCountdown expects.
        Phone.newGame();
        Phone.serially(() -> {
            // Quest 10 and the three unlock flags keep the corner tabs open;
            // cornerRefusesLockedTabsAndBusyPetAndBacksOut lowers them to see tabs refuse.
            GameState.quest = 10;
            GameState.miniGame2Unlocked = 1;
            GameState.miniGame3Unlocked = 1;
            GameState.miniGame4Unlocked = 1;
            GameState.petState = 0;
            GameState.money = 0;
            GameState.tutorialSeen = 0;
            GameState.noticeState = 0;
            GameState.questOffer = 0;
        });
    }

    /** Starts game tab from the corner menu with its tutorial already seen, and waits for play. */
    static void play(int tab, int playState) {
        room();
        Phone.serially(() -> {
            // Setting every low bit of tutorialSeen skips the tutorial screen. roomMode 5 with
            // tabIndex puts the corner menu on the wanted tab without walking there through the
            // bar.
            GameState.tutorialSeen = 0xfffff;
            GameState.roomMode = 5;
            GameState.tabIndex = tab;
        });
        // FIRE sets gameMode to 3 plus the tab and miniState to 10, the countdown; the wait then
        // needs playState with no dialog open.
        Phone.press(Phone.FIRE);
        assertEquals(3 + tab, GameState.gameMode);
        assertEquals(10, GameState.miniState);
        assertTrue(Phone.waitFor(300, () -> GameState.miniState == playState && GameState.dialogOpen == 0));
    }

    static void to(int entry) {
        // Steps RIGHT until column plus page equals the entry, at most 12 presses, so an entry
        // that never comes up ends the loop with whatever is selected.
        for (int i = 0; i < 12 && GameState.barColumn + GameState.barPage != entry; i++) Phone.press(Phone.RIGHT);
    }

    /** Selects a bar entry and confirms it once the pet is not busy with an item. */
    static void bar(int entry) {
        to(entry);
        // The first pass always confirms. Later passes run only while popup 37 is showing: the
        // extra FIRE closes it, the loop waits for petState below 4 and confirms again, for up to
        // five tries.
        for (int i = 0; i < 5 && (i == 0 || GameState.popup == 37); i++) {
            if (i > 0) Phone.press(Phone.FIRE);
            Phone.waitFor(900, () -> GameState.petState < 4);
            Phone.press(Phone.FIRE);
        }
    }

    static void dialog(int id) {
        // Waits for this dialog id to be open, then for dialogTimer to pass 5, before the caller
        // sends a key to it.
        assertTrue("dialog " + id, Phone.waitFor(3000, () -> GameState.dialogOpen == 1 && GameState.dialogId == id));
        assertTrue(Phone.waitFor(50, () -> GameState.dialogTimer > 5));
    }

    /**
     * Cards sit in a 4-wide grid indexed 0 to 15 and miniY holds the cursor index. For cell 6 from
     * index 0, DOWN runs until the row 6 / 4 = 1 matches, RIGHT runs until the index is 6, then
     * FIRE turns the card.
     */
    static void pick(int cell) {
        while (GameState.miniY / 4 != cell / 4) Phone.press(Phone.DOWN);
        while (GameState.miniY != cell) Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
    }

    /** Turns up every pair of the dealt round, first with one wrong pair if asked. */
    static void pairCards(boolean mistake) {
        int[] v = new int[16];
        // Frame 255 marks a card already gone, stored as -1, so v holds only the values still on
        // the table.
        for (int i = 0; i < 16; i++) v[i] = GameState.cardFrames[i] == 255 ? -1 : GameState.cardValues[i];
        // The wrong pair is the first live card and the first later live card of another value.
        // With v = {-1, 3, 3, 7, ...} that is a = 1, b = 3. The second card shows state 5 at once
        // and must flip back to state 1, frame 0, before real pairs are picked.
        if (mistake) {
            int a = 0, b = 0;
            while (v[a] < 0) a++;
            while (v[b] < 0 || v[b] == v[a]) b++;
            pick(a);
            pick(b);
            assertEquals(5, GameState.cardStates[b]);
            int c = b;
            assertTrue(Phone.waitFor(100, () -> GameState.cardStates[c] == 1 && GameState.cardFrames[c] == 0));
        }
        // Each live card is matched with the next later card of equal value. Both become -1 so
        // neither is picked again, and the inner loop stops as soon as v[a] is negative.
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
        // Confirming bar entry 1 sets targetSlot to 254 or above at once, and roomMode reaches 5
        // once the walk to the corner ends.
        bar(1);
        assertTrue(GameState.targetSlot >= 254);
        assertTrue(Phone.waitFor(300, () -> GameState.roomMode == 5));
        // Two UPs from tab 0 give tab 3 and three DOWNs then give tab 1, so the five tabs wrap: 0,
        // 4, 3 going up and 3, 4, 0, 1 going down.
        Phone.keys(Phone.UP, Phone.UP);
        assertEquals(3, GameState.tabIndex);
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(1, GameState.tabIndex);
        // With its tutorial unseen, tab 1 opens gameMode 4 at miniState 4, records 0x10 in
        // tutorialSeen and 100010 in playLog. Two FIREs pass the tutorial into countdown state 10
        // or 11, which then runs on to miniState 0.
        Phone.press(Phone.FIRE);
        assertEquals(4, GameState.gameMode);
        assertEquals(4, GameState.miniState);
        assertEquals(0x10, GameState.tutorialSeen);
        assertEquals(100010, GameState.playLog);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertTrue(GameState.miniState == 10 || GameState.miniState == 11);
        assertTrue(Phone.waitFor(300, () -> GameState.miniState == 0));
    }

    @Test
    public void cornerRefusesLockedTabsAndBusyPetAndBacksOut() {
        room();
        // food for the pet's lowest need, stat 0
        Phone.serially(() -> {
            GameState.itemIds[2] = 0;
            GameState.itemPlacement[2] = 1;
            GameState.itemX[2] = 60;
            GameState.itemY[2] = 100;
        });
        to(1);
        // With food placed the pet reaches petState 4, and FIRE on the corner entry raises popup
        // 37 instead of opening the corner.
        assertTrue(Phone.waitFor(300, () -> GameState.petState == 4));
        Phone.press(Phone.FIRE);
        assertEquals(37, GameState.popup);
        // This FIRE closes the popup. The writes then reopen the corner on tab 0 with quest 9, the
        // game 2 unlock cleared and tab 1 locked.
        Phone.press(Phone.FIRE);
        Phone.serially(() -> {
            GameState.quest = 9;
            GameState.miniGame2Unlocked = 0;
            GameState.miniGameLocked[1] = 1;
            GameState.popup = 0;
            GameState.roomMode = 5;
            GameState.tabIndex = 0;
        });
        // FIRE on each of tabs 0, 1 and 2 must leave gameMode at 2, so none of them starts under
        // these settings; DOWN moves to the next tab.
        for (int tab = 0; tab < 3; tab++) {
            Phone.press(Phone.FIRE);
            assertEquals(2, GameState.gameMode);
            Phone.press(Phone.DOWN);
        }
        Phone.serially(() -> GameState.miniGameLocked[1] = 0);
        // With the lock cleared again, SOFT_RIGHT leaves the corner for roomMode 0 without
        // starting a game.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GameState.roomMode);
        assertEquals(2, GameState.gameMode);
    }

    /**
     * Waits until the runner reaches miniY 60, then writes the end of the lane in one serial call.
     * The column under the runner is (miniX - 15) / 30. miniPos gets that column for a win, or the
     * next one modulo 4 for a miss: with miniX 45 the column is 1, so a miss writes 2.
     */
    static void finishRun(boolean win) {
        assertTrue(Phone.waitFor(600, () -> GameState.miniY >= 60));
        Phone.serially(() -> {
            int col = (GameState.miniX - 15) / 30;
            GameState.miniPos = win ? col : (col + 1) % 4;
            GameState.miniDirection = 2;
            GameState.miniCount = 0;
            GameState.miniPick = 2;
            GameState.miniY = 96;
        });
    }

    @Test
    public void lotteryLaneRunWinPaysPrize() {
        play(0, 0);
        // RIGHT, RIGHT, LEFT leaves the runner at miniX 45, column 1 by finishRun's formula,
        // before FIRE sets it off.
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.LEFT);
        assertEquals(45, GameState.miniX);
        Phone.press(Phone.FIRE);
        finishRun(true);
        dialog(2);
        // With event 0 marked done, FIRE goes straight back to gameMode 2. The win pays firstPrize
        // times 100 and raises stat 5 by 3.
        Phone.serially(() -> GameState.eventsDone[0] = 1);
        int prize = GameState.firstPrize * 100;
        int[] s = GameState.petStats.clone();
        Phone.press(Phone.FIRE);
        assertEquals(prize, GameState.money);
        assertEquals(2, GameState.gameMode);
        assertEquals(s[5] + 3, GameState.petStats[5]);
    }

    @Test
    public void lotteryMissPaysConsolationAndCostsStats() {
        play(0, 0);
        Phone.press(Phone.FIRE);
        finishRun(false);
        dialog(5);
        // A miss pays secondPrize times 100 and lowers the six stats by 4, 4, 4, 1, 1 and 2.
        int pay = GameState.secondPrize * 100;
        int[] s = GameState.petStats.clone();
        Phone.press(Phone.FIRE);
        assertEquals(pay, GameState.money);
        int[] cost = {4, 4, 4, 1, 1, 2};
        for (int i = 0; i < 6; i++) assertEquals(s[i] - cost[i], GameState.petStats[i]);
        // back in the room the meter settles inside its 30 px bar
        assertTrue(Phone.waitFor(30, () -> GameState.meterTimer > 8));
        // statAverage is scaled to 30, so an average of 50 gives miniTime 15.
        assertEquals(GameState.statAverage * 30 / 100, GameState.miniTime);
    }

    @Test
    public void memoryCardsTwoRoundsPayAndRecord() {
        // The first round starts with cardsLeft 4, and cards can be turned once miniState is 2.
        // One wrong pair followed by all four pairs still gives a score of 4 in dialog 8.
        play(1, 5);
        assertEquals(4, GameState.cardsLeft);
        assertTrue(Phone.waitFor(600, () -> GameState.miniState == 2));
        pairCards(true);
        dialog(8);
        assertEquals(4, GameState.miniScore);
        // FIRE continues to a second round with 8 pairs, and SOFT_RIGHT on its dialog 8 ends play.
        // Dialog 11 then pays bonusTable[1][level] plus 12 pairs, 4 + 8, times
        // pointTable[1][level], and 12 is kept as best score 3.
        Phone.press(Phone.FIRE);
        assertEquals(8, GameState.cardsLeft);
        assertTrue(Phone.waitFor(900, () -> GameState.miniState == 2));
        pairCards(false);
        dialog(8);
        Phone.press(Phone.SOFT_RIGHT);
        dialog(11);
        int lvl = GameState.level;
        assertEquals(GameState.bonusTable[1][lvl] + 12 * GameState.pointTable[1][lvl], GameState.money);
        Phone.press(Phone.FIRE);
        assertEquals(12, GameState.bestScores[3]);
        assertEquals(2, GameState.gameMode);
    }

    @Test
    public void memoryTimeOutEndsWithoutPay() {
        play(1, 5);
        assertTrue(Phone.waitFor(600, () -> GameState.miniState == 2));
        // Turning no cards lets the round run out into dialog 14, which pays nothing and lowers
        // stat 1 by 4.
        dialog(14);
        int[] s = GameState.petStats.clone();
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.money);
        assertEquals(s[1] - 4, GameState.petStats[1]);
    }

    @Test
    public void jumpAndGrabEndsOnTouchOrMissAndPays() {
        play(2, 1);
        Phone.serially(() -> {
            // Emptying all 20 slots with 255 leaves one wanted conveyor item, whose x in
            // cardStates is 8 px right of the pet, so nothing else is in the way.
            for (int i = 0; i < 20; i++) {
                GameState.conveyorItems[i] = 255;
                GameState.cardFrames[i] = 255;
            }
            GameState.conveyorItems[0] = 0;
            GameState.conveyorWanted[0] = 1;
            GameState.cardStates[0] = GameState.miniX + 8;
        });
        // LEFT, the low jump, scores nothing. RIGHT grabs the item, so miniScore becomes 1 and the
        // item's x moves to 300 or beyond, the value jumpAndGrab treats as taken.
        Phone.press(Phone.LEFT);
        assertEquals(0, GameState.miniScore);
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameState.miniScore);
        assertTrue(GameState.cardStates[0] >= 300);
        // Presses keys, RIGHT on every third press and LEFT otherwise, until the run ends in
        // dialog 17 or 20.
        for (int i = 0; i < 300 && GameState.dialogOpen == 0; i++) Phone.press(i % 3 == 0 ? Phone.RIGHT : Phone.LEFT);
        assertTrue(GameState.dialogId == 17 || GameState.dialogId == 20);
        int n = GameState.miniScore, lvl = GameState.level, sum = 0;
        // Every grab from the fifth adds i / 5 times the level bonus. With 12 grabs, 5..9 add one
        // bonus each and 10..12 two each, 11 in all. The sum is rounded down to a multiple of 10,
        // then n times pointTable[2][level] is added.
        for (int i = 5; i <= n; i++) sum += i / 5 * GameState.bonusTable[2][lvl];
        assertEquals(sum / 10 * 10 + n * GameState.pointTable[2][lvl], GameState.money);
        dialog(GameState.dialogId);
        Phone.serially(() -> GameState.eventsDone[2] = 1);
        Phone.press(Phone.FIRE);
        assertEquals(n, GameState.bestScores[4]);
    }

    /**
     * Plays game C with its keys between frames, as a player would, until the run ends or done
     * holds for the low jumps so far: a low jump when a ground object is about to reach the pet, a
     * high jump when an item to grab comes in reach with nothing else there. Returns the low jumps.
     */
    static int jumpAndGrab(IntPredicate done) {
        // low is a one-element array so the callback can count low jumps it sends.
        int[] low = {0};
        Runnable look = () -> {
            int x = GameState.miniX, v = GameState.conveyorSpeeds[GameState.miniLevel], key = 0;
            boolean near = false, grab = false, other = false;
            for (int i = 0; i < 20; i++) {
                // For a ground object, g is cardValues minus cardPartners minus the pet's x. LEFT
                // is chosen when g is above 5 and g minus cardPartners is at most 5, and the
                // object counts as near while g lies in -5..53. For an item, c is its x three
                // frames ahead at this level's conveyor speed, relative to the pet: at speed 2, an
                // item 22 px ahead gives c = 16, just in reach.
                int g = GameState.cardValues[i] - GameState.cardPartners[i] - x, c = GameState.cardStates[i] - 3 * v - x;
                if (GameState.cardFrames[i] != 255) {
                    key = g > 5 && g - GameState.cardPartners[i] <= 5 ? Phone.LEFT : key;
                    near |= g >= -5 && g <= 53;
                }
                if (GameState.conveyorItems[i] != 255 && GameState.cardStates[i] < 300 && c >= -16 && c <= 16) {
                    grab |= GameState.conveyorWanted[i] == 1;
                    other |= GameState.conveyorWanted[i] != 1;
                }
            }
            // RIGHT is sent only without a LEFT, for a wanted item in reach with no unwanted item
            // and no near object. Keys go out only while miniDirection is 0 and no dialog is open.
            key = key == 0 && grab && !other && !near ? Phone.RIGHT : key;
            if (key != 0 && GameState.miniDirection == 0 && GameState.dialogOpen == 0) {
                low[0] += key == Phone.LEFT ? 1 : 0;
                Draw canvas = (Draw) Display.getDisplay(Session.midlet).getCurrent();
                // Pressing and releasing on the current Draw canvas inside the serial callback
                // delivers the key between frames.
                canvas.keyPressed(key);
                canvas.keyReleased(key);
            }
        };
        // Each pass queues one look and advances one frame, for at most 6000 frames, stopping on a
        // dialog or when done accepts the low-jump count.
        for (int f = 0; f < 6000 && GameState.dialogOpen == 0 && !done.test(low[0]); f++) {
            Display.getDisplay(Session.midlet).callSerially(look);
            Phone.frames(1);
        }
        return low[0];
    }

    @Test
    public void jumpAndGrabReachesLevelOneByPlay() {
        play(2, 1);
        // Stops once the run is on level 1 with at least two low jumps; the run must still be open
        // and miniScore must have reached level 1's goal.
        int low = jumpAndGrab(n -> GameState.miniLevel >= 1 && n >= 2);
        assertEquals(0, GameState.dialogOpen);
        assertTrue(GameState.miniScore >= GameState.conveyorLevelGoals[1]);
        assertTrue(low >= 2);
    }

    /** Pulls the line in with RIGHT, resting while lineTension (which ends the round at 5) is high. */
    static void reel() {
        for (int i = 0; i < 400 && GameState.dialogOpen == 0; i++) {
            // Pulls only while lineTension is below 3 and otherwise lets a frame pass, for at most
            // 400 steps or until a dialog opens.
            if (GameState.lineTension < 3) Phone.press(Phone.RIGHT);
            else Phone.frames(1);
        }
    }

    @Test
    public void reelRoundsThenFinalPays() {
        play(3, 2);
        reel();
        // Dialog 23 ends a round. FIRE starts the next one with miniLevel 1 and miniPower 62,
        // while SOFT_RIGHT after the second goes to payout dialog 26: twice bonusTable[3][level]
        // plus pointTable[3][level], with 2 kept as best score 5.
        dialog(23);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.miniLevel);
        assertEquals(62, GameState.miniPower);
        assertTrue(Phone.waitFor(300, () -> GameState.miniState == 2 && GameState.dialogOpen == 0));
        reel();
        dialog(23);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(26, GameState.dialogId);
        int lvl = GameState.level;
        assertEquals(GameState.bonusTable[3][lvl] * 2 + GameState.pointTable[3][lvl], GameState.money);
        dialog(26);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameState.bestScores[5]);
    }

    @Test
    public void reelTutorialSkipsAndSlackLineFails() {
        room();
        Phone.serially(() -> {
            GameState.roomMode = 5;
            GameState.tabIndex = 3;
        });
        Phone.press(Phone.FIRE);
        // Tab 3 with tutorialSeen cleared shows message 461. After FIRE, the pound key skips to
        // countdown state 10. Holding LEFT then leads to dialog 29, which pays nothing and returns
        // to gameMode 2.
        assertEquals(461, GameState.miniMessage);
        Phone.press(Phone.FIRE);
        Phone.press(Canvas.KEY_POUND);
        assertEquals(10, GameState.miniState);
        assertTrue(Phone.waitFor(300, () -> GameState.miniState == 2 && GameState.dialogOpen == 0));
        for (int i = 0; i < 100 && GameState.dialogOpen == 0; i++) Phone.press(Phone.LEFT);
        dialog(29);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.money);
        assertEquals(2, GameState.gameMode);
    }

    @Test
    public void dodgeTurnsReversesAndPaysEscapes() {
        play(4, 2);
        // Game E starts facing 6. RIGHT turns it to 7, FIRE reverses it to 3 and LEFT turns it to
        // 2, so reversing moves the direction by 4.
        assertEquals(6, GameState.miniDirection);
        Phone.press(Phone.RIGHT);
        assertEquals(7, GameState.miniDirection);
        Phone.press(Phone.FIRE);
        assertEquals(3, GameState.miniDirection);
        Phone.press(Phone.LEFT);
        assertEquals(2, GameState.miniDirection);
        // chasers heading left (8) turn through 1 toward a player held above and to their right (3)
        int speed = GameState.miniSpeed;
        Phone.serially(() -> {
            // The player stops at (80, 30) and every chaser is put at (40, 70) with speed 1 and
            // turn timer 4; chaser 0 must reach heading 2 within waitFor's limit of 10.
            GameState.miniSpeed = 0;
            GameState.miniX = 80;
            GameState.miniY = 30;
            for (int i = 0; i < GameState.targetCapacity; i++) {
                GameState.targetPosX[i] = 40;
                GameState.targetPosY[i] = 70;
                GameState.targetStates[i] = 8;
                GameState.targetSpeeds[i] = 1;
                GameState.targetTurnTimers[i] = 4;
                GameState.targetAges[i] = 0;
            }
        });
        assertTrue(Phone.waitFor(10, () -> GameState.targetStates[0] == 2));
        Phone.serially(() -> GameState.miniSpeed = speed);
        // Once miniCount is 12 the run closes with dialog 35 and score 12. Escapes 10, 11 and 12
        // each add one bonus, three in all, rounded down to a multiple of 10, plus 12 times
        // pointTable[4][level].
        Phone.serially(() -> GameState.miniCount = 12);
        dialog(35);
        int n = GameState.miniCount, lvl = GameState.level, sum = 0;
        assertEquals(n, GameState.miniScore);
        for (int i = 10; i <= n; i++) sum += i / 10 * GameState.bonusTable[4][lvl];
        assertEquals(sum / 10 * 10 + n * GameState.pointTable[4][lvl], GameState.money);
        Phone.press(Phone.FIRE);
        assertEquals(n, GameState.bestScores[6]);
    }

    @Test
    public void firstGoodRunBonusRollsOnceAndGrantsTicketEntry() {
        boolean bonus = false, plain = false;
        // Closing dialog 26 may or may not open the bonus, so up to 14 runs are played until both
        // outcomes appear. Each run drains miniPower to reach dialog 23, then sets miniLevel 7 and
        // one ticket before SOFT_RIGHT.
        for (int run = 0; run < 14 && !(bonus && plain); run++) {
            play(3, 2);
            // a drained line ends the run well (the pulls are played in the job's own test)
            Phone.serially(() -> GameState.miniPower = 0);
            dialog(23);
            Phone.serially(() -> {
                GameState.miniLevel = 7;
                GameState.ticketCount = 1;
            });
            Phone.press(Phone.SOFT_RIGHT);
            dialog(26);
            int[] s = GameState.petStats.clone();
            Phone.press(Phone.FIRE);
            // The bonus path opens gameMode 6 with dialog 59, whose FIRE sets collection entry 3
            // and event 3. The plain path leaves event 3 unset, and both lower stat 0 by 4.
            if (GameState.gameMode == 6) {
                assertEquals(59, GameState.dialogId);
                Phone.press(Phone.FIRE);
                assertEquals(1, GameState.collection[3]);
                assertEquals(1, GameState.eventsDone[3]);
                bonus = true;
            } else {
                assertEquals(0, GameState.eventsDone[3]);
                plain = true;
            }
            assertEquals(2, GameState.gameMode);
            assertEquals(s[0] - 4, GameState.petStats[0]);
        }
        assertTrue(bonus && plain);
    }

    @Test
    public void returnToRoomChecksLevelAndQuestOffer() {
        play(1, 5);
        final int assets = GameState.assetValue;
        Phone.serially(() -> {
            GameState.questCleared[10] = 1;
            // Money is set 800 short of 200000 minus assetValue before the round's payout. With
            // questCleared[10] set and event 1 done, returning to the room gives level 1, a
            // level-up notice and questOffer 2.
            GameState.money = 200000 - assets - 800;
            GameState.questOffer = 0;
        });
        assertTrue(Phone.waitFor(600, () -> GameState.miniState == 2));
        pairCards(false);
        dialog(8);
        Phone.press(Phone.SOFT_RIGHT);
        dialog(11);
        Phone.serially(() -> GameState.eventsDone[1] = 1);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameState.gameMode);
        assertEquals(1, GameState.level);
        assertEquals(1, GameState.levelUpNotice);
        assertEquals(2, GameState.questOffer);
    }

    static void barEntry4(int choice) {
        // Entry 4 opens popup 1. The first option starts the catch game (roomMode 9), and one DOWN
        // picks the juggle game (roomMode 8).
        bar(4);
        assertEquals(1, GameState.popup);
        if (choice == 1) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void catchScoresKeepsBestAndReturns() {
        room();
        barEntry4(0);
        assertEquals(9, GameState.roomMode);
        dialog(44);
        // After dialog 44, two FIREs start play with miniDirection 1. Result dialog 47 stores the
        // score as best, FIRE restarts at score 0, and the second result keeps the larger best.
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(1, GameState.miniDirection);
        dialog(47);
        int best = GameState.miniScore;
        assertEquals(best, GameState.bestScores[0]);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.miniScore);
        dialog(47);
        assertEquals(Math.max(best, GameState.miniScore), GameState.bestScores[0]);
        int s4 = GameState.petStats[4], gain = GameState.miniScore / 2;
        // SOFT_RIGHT returns to the room and adds half the last score to stat 4, capped at 100, so
        // a score of 30 adds 15. Reopening corner tab 3 then starts gameMode 6, 3 plus the tab.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GameState.roomMode);
        assertEquals(Math.min(100, s4 + gain), GameState.petStats[4]);
        // item 40 still unlocks game D in the corner
        Phone.serially(() -> {
            GameState.roomMode = 5;
            GameState.tabIndex = 3;
        });
        Phone.press(Phone.FIRE);
        assertEquals(6, GameState.gameMode);
    }

    @Test
    public void juggleKeepsBallUpScoresAndReturns() {
        room();
        barEntry4(1);
        assertEquals(8, GameState.roomMode);
        dialog(41);
        Phone.press(Phone.FIRE);
        int vx = GameState.miniSpeedX;
        // The first angled key, 9 when the ball is left of x 60 and 7 otherwise, may change the
        // ball's sideways direction but keeps its speed.
        Phone.press(GameState.miniX < 60 ? Canvas.KEY_NUM9 : Canvas.KEY_NUM7);
        assertEquals(Math.abs(vx), Math.abs(GameState.miniSpeedX));
        for (int i = 0; i < 600 && GameState.dialogOpen == 0; i++) {
            Phone.frames(1);
            // Whenever miniY passes 70 the loop presses a number key on a 3 by 3 grid: column
            // miniX / 40 and row (miniY - 20) / 30, each clamped to 0..2. At (85, 75) that is
            // column 2, row 1, so KEY_NUM1 + 5 is key 6.
            int col = Math.max(0, Math.min(2, GameState.miniX / 40));
            int row = Math.max(0, Math.min(2, (GameState.miniY - 20) / 30));
            if (GameState.miniY > 70) Phone.press(Canvas.KEY_NUM1 + row * 3 + col);
        }
        // The drop ends in dialog 39 with the score kept as best 1. FIRE closes it for another
        // try, and SOFT_RIGHT on the next result returns to the room.
        dialog(39);
        assertEquals(GameState.miniScore, GameState.bestScores[1]);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.dialogOpen);
        dialog(39);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GameState.roomMode);
        assertEquals(2, GameState.gameMode);
    }
}
