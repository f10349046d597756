/*
 * Plays the room through Phone's key presses and checks the static fields of GameState that the
 * game leaves behind. Nearly every test starts with room(), which begins a new game and clears the
 * cursor and popups. Each test then seeds state through Phone.serially, so the changes land
 * between frames, and waits with frames or waitFor. All tests share one running MIDlet, so each
 * depends on newGame or title to reset it. Phone.clock replaces the default time zone, and
 * restoreClock undoes that after every test. entry and readQuest hold the bar navigation and the
 * reading of quest info that several tests repeat.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.TimeZone;
import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;

/**
 * The room, played with keys: the pet's self-care, the action bar, the light, quest info, the
 * tutorial quests and quest offers, status, profile, album, level-up and the clock.
 */
public class RoomJobsTest {

    /**
     * Captured when the class loads, before any Phone.clock call, so restoreClock goes back to the
     * JVM's own zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void restoreClock() {
        TimeZone.setDefault(ZONE);
    }

    /** Fresh room after a new game, bar cursor on entry 0, no popup. */
    private static void room() {
        Phone.newGame();
        Phone.serially(new Runnable() {
            public void run() {
                // The entry index is barColumn + barPage, so zeroing both puts the cursor on entry
                // 0, where entry and readQuest expect it.
                GameState.barColumn = 0;
                GameState.barPage = 0;
                GameState.popup = 0;
                GameState.pauseMenu = 0;
                GameState.popupOpen = 0;
            }
        });
    }

    /** Presses RIGHT n times from entry 0 and confirms. */
    private static void entry(int n) {
        // Counts from entry 0, so it is only right straight after room() or readQuest.
        for (int i = 0; i < n; i++) Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
    }

    /** Quest check armed (questState -1) by reading the quest info once. */
    private static void readQuest() {
        Phone.serially(new Runnable() {
            public void run() {
                // Points the cursor at entry 0 with nothing open, so the first FIRE opens the
                // quest info (roomMode 12) and the second closes it.
                GameState.barColumn = 0;
                GameState.barPage = 0;
                GameState.popupOpen = 0;
            }
        });
        Phone.keys(Phone.FIRE, Phone.FIRE);
    }

    @Test
    public void petWalksToFoodForItsLowestStatAndEatsIt() {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                // Stat 0 at 5 against 90 for the rest makes it the only low stat. Slot 1 holds
                // item 0 at (60,100), and petState 0 makes the pet choose again.
                int[] s = {5, 90, 90, 90, 90, 90};
                System.arraycopy(s, 0, GameState.petStats, 0, 6);
                GameState.itemIds[1] = 0;
                GameState.itemX[1] = 60;
                GameState.itemY[1] = 100;
                GameState.petState = 0;
            }
        });
        Phone.waitFor(600, () -> GameState.petState == 4 && GameState.targetSlot == 1);
        assertEquals("pet uses the food", 4, GameState.petState);
        // The asserts fix the rise at 10: stat 0 goes from 5 to 15, and the item slot reads 255
        // once the food is gone.
        Phone.waitFor(600, () -> GameState.petStats[0] > 5);
        assertEquals("stat 0 rose by the weight", 15, GameState.petStats[0]);
        assertEquals("food eaten", 255, GameState.itemIds[1]);
        assertEquals("HUD bar shows stat 0", 0, GameState.barIndex);
    }

    @Test
    public void petWalksToItem34WhenStat5ItServesIsLowest() {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                int[] s = {90, 90, 90, 90, 90, 5};
                System.arraycopy(s, 0, GameState.petStats, 0, 6);
                // item 31, placed in the tutorial, serves stat 5 too; item 34 outweighs it
                GameState.itemIds[2] = 31;
                GameState.itemIds[3] = 34;
                // Both items get the same placement and position, so distance cannot decide; only
                // the stat 5 weight picks slot 3.
                GameState.itemPlacement[2] = GameState.itemPlacement[3] = 1;
                GameState.itemX[2] = GameState.itemX[3] = 60;
                GameState.itemY[2] = GameState.itemY[3] = 100;
                GameState.petState = 0;
            }
        });
        // The wait accepts petState 3 or 4, so a pet still walking to the item also passes.
        Phone.waitFor(600, () -> GameState.petState >= 3 && GameState.petState <= 4 && GameState.targetSlot == 3);
        assertEquals("pet walks to item 34", 3, GameState.targetSlot);
    }

    @Test
    public void statsDecayEachTickAndStat3OnlyWhileHungry() {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                int[] s = {60, 60, 95, 60, 60, 60};
                System.arraycopy(s, 0, GameState.petStats, 0, 6);
                GameState.decayLevel = 0;
                // Row 1 of decayTimers is set one below row 0 for all six stats, which puts every
                // stat at the same point in its tick.
                for (int i = 0; i <= 5; i++) GameState.decayTimers[1][i] = GameState.decayTimers[0][i] - 1;
                GameState.petState = 0;
            }
        });
        Phone.waitFor(400, () -> GameState.petStats[0] < 60);
        // After one tick: stat 0 goes 60 to 58 and stat 2 goes 95 to 93. Stat 3 gains 60 to 61,
        // because stat 2 at 93 is still at least 90.
        assertEquals(58, GameState.petStats[0]);
        assertEquals(93, GameState.petStats[2]);
        assertEquals("stat 3 gains while stat 2 >= 90", 61, GameState.petStats[3]);
    }

    @Test
    public void barWrapsOverTenEntriesAndEachOpensItsScreen() {
        room();
        Phone.press(Phone.LEFT);
        // LEFT from entry 0 wraps to entry 9, stored as column 3 plus page 6; RIGHT wraps back to
        // 0.
        assertEquals(9, GameState.barColumn + GameState.barPage);
        assertEquals(6, GameState.barPage);
        Phone.press(Phone.RIGHT);
        assertEquals(0, GameState.barColumn + GameState.barPage);
        entry(7);
        assertEquals("entry 7: status", 13, GameState.roomMode);
        // SOFT_RIGHT leaves status; each LEFT then moves one entry down from 7, so the FIREs below
        // hit entries 6 and 5, and each popup is dismissed before the next move.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("entry 6 without storage furniture", 3, GameState.popup);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("entry 5 without item 33", 5, GameState.popup);
        Phone.press(Phone.FIRE);
        // Three more LEFTs go from entry 5 to entry 2.
        Phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("entry 2: shop", 2, GameState.roomMode);
    }

    @Test
    public void lightSwitchLightsTheRoomAndCostsFivePerMinute() {
        room();
        // At 22:10 with dayPhase 2, the room is dark until the switch is used.
        Phone.clock(22, 10);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.dayPhase = 2;
                GameState.money = 1000;
                GameState.quest = 11;
            }
        });
        // LEFT from entry 0 reaches entry 9, the light switch.
        Phone.keys(Phone.LEFT, Phone.FIRE);
        assertEquals(1, GameState.lightOn);
        assertEquals("lit", 3, GameState.darkness);
        Phone.clock(22, 11);
        // One clock minute at 22:11 charges 5: 1000 becomes 995.
        assertEquals(995, GameState.money);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.lightOn);
        assertEquals("dark at night", 5, GameState.darkness);
        // With the light off, the move to 22:12 charges nothing.
        Phone.clock(22, 12);
        assertEquals("no cost while off", 995, GameState.money);
    }

    @Test
    public void lightDecidesThePetsWish() {
        room();
        Phone.clock(10, 0);
        Phone.serially(new Runnable() {
            public void run() {
                // a content pet (mean above 75) that finds no item makes no wish of its own
                for (int i = 0; i <= 5; i++) GameState.petStats[i] = 90;
                GameState.dayPhase = 0;
                GameState.lightOn = 1;
                GameState.petState = 0;
                // petState 0 with a new speechType makes the pet pick its wish again; serially's
                // two frames are enough for the speechId assert that follows.
                GameState.speechType = 2;
            }
        });
        assertEquals("light on by day", 39, GameState.speechId);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.dayPhase = 2;
                GameState.lightOn = 0;
                GameState.petState = 0;
                GameState.speechType = 1;
            }
        });
        assertEquals("dark night: sleep", 6, GameState.speechId);
    }

    @Test
    public void questInfoOpensAndKey10OffersToAbandonAQuest() throws Exception {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                GameState.quest = 11;
                GameState.questCleared[11] = 0;
                // The quest is uncleared and noticeState -1, so FIRE on entry 0 opens the quest
                // info.
                GameState.noticeState = -1;
            }
        });
        Phone.press(Phone.FIRE);
        assertEquals(12, GameState.roomMode);
        // STAR in the quest info closes it (roomMode 0) and raises popup 69, the abandon offer.
        Phone.press(Canvas.KEY_STAR);
        assertEquals(0, GameState.roomMode);
        assertEquals(69, GameState.popup);
        Phone.press(Phone.FIRE);
        assertEquals("choice 0 keeps it", 11, GameState.quest);
        // FIRE reopens the info, STAR offers again, DOWN moves to choice 1, and FIRE abandons,
        // dropping quest 11 to 10.
        Phone.keys(Phone.FIRE, Canvas.KEY_STAR, Phone.DOWN, Phone.FIRE);
        assertEquals("abandoned", 10, GameState.quest);
        assertEquals(0, GameState.popup);
        Phone.keys(Phone.FIRE, Canvas.KEY_STAR);
        assertEquals("no abandon below quest 11", 0, GameState.popup);
        // a cleared quest shows its text 276 + tipIndex
        Phone.serially(() -> GameState.questCleared[10] = 1);
        Phone.press(Phone.FIRE);
        assertEquals(12, GameState.roomMode);
        // msgText is a private static field, read by reflection; assertSame checks that the very
        // string from Texts is shown, not an equal copy.
        Field message = GameScreen.class.getDeclaredField("msgText");
        message.setAccessible(true);
        assertSame(Texts.get(276 + GameState.tipIndex), message.get(null));
    }

    @Test
    public void tutorialQuestsZeroToTwoCompleteInOrderAndPay() {
        room();
        readQuest();
        // Nine RIGHT presses from entry 0 walk the whole bar to entry 9, which finishes quest 0
        // once the quest check is armed.
        for (int i = 0; i < 9; i++) Phone.press(Phone.RIGHT);
        assertEquals("quest 0 done on entry 9", 1, GameState.quest);
        // FIRE acknowledges the notice and pays the 1000 reward; waitFor then lets the notice
        // settle to 0 before the next step.
        Phone.press(Phone.FIRE);
        assertEquals(1000, GameState.money);
        Phone.waitFor(300, () -> GameState.noticeState == 0);
        // This FIRE on entry 9 works the switch, but quest 1 is not read yet, so it stays open.
        Phone.press(Phone.FIRE);
        assertEquals("light alone does not count before the quest is read", 1, GameState.quest);
        readQuest();
        // After readQuest the cursor is at 0: LEFT and FIRE work the switch at entry 9, and the
        // next LEFT finishes quest 1.
        Phone.keys(Phone.LEFT, Phone.FIRE);
        Phone.press(Phone.LEFT);
        assertEquals("quest 1 done by the switch", 2, GameState.quest);
        Phone.press(Phone.FIRE);
        assertEquals(2000, GameState.money);
        Phone.waitFor(300, () -> GameState.noticeState == 0);
        readQuest();
        // POUND opens the profile, and FIRE then finishes quest 2; each reward adds 1000.
        Phone.keys(Canvas.KEY_POUND, Phone.FIRE);
        assertEquals("quest 2 done by the profile", 3, GameState.quest);
        Phone.press(Phone.FIRE);
        assertEquals(3000, GameState.money);
    }

    @Test
    public void questItemRewardIsTheListedItemAfterTheShopListWasScrolled() {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                // quest 3 done, its notice pending; the shop list was left scrolled by one row
                GameState.lastQuest = 3;
                // A pending notice for quest 3 is staged by hand, along with a list scrolled by
                // one row.
                GameState.noticeState = 1;
                GameState.listOffset = 1;
            }
        });
        Phone.press(Phone.FIRE);
        // The reward arrives as item id questRewards[3] - 900 in slot 2, unchanged by listOffset,
        // and no money is paid.
        assertEquals(GameState.questRewards[3] - 900, GameState.itemIds[2]);
        assertEquals(0, GameState.money);
    }

    @Test
    public void tutorialQuest4CompletesWhenThePetUsesItem1() {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                GameState.quest = 4;
                GameState.noticeState = -1;
                GameState.questCleared[4] = 0;
                // Stat 3 at 1 is the lowest, so the pet goes for item 1 in slot 1; using it is
                // what finishes quest 4.
                int[] s = {90, 90, 90, 1, 90, 90};
                System.arraycopy(s, 0, GameState.petStats, 0, 6);
                GameState.itemIds[1] = 1;
                GameState.itemX[1] = 60;
                GameState.itemY[1] = 100;
                GameState.petState = 0;
            }
        });
        // Up to 1500 frames for the walk and the use; the assert after it records stat 2 dropped
        // to 1 once quest 4 is done.
        Phone.waitFor(1500, () -> GameState.quest == 5);
        assertEquals(5, GameState.quest);
        assertEquals("next need driven down", 1, GameState.petStats[2]);
        Phone.press(Phone.FIRE);
        assertEquals(1000, GameState.money);
    }

    @Test
    public void questOfferIsAcceptedInTheGameCornerAndDeclinedInTheShop() {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                GameState.quest = 10;
                // roomMode 5 is the game corner, where FIRE accepts offer 3; the asserts record
                // quest 13 and popup 67.
                GameState.roomMode = 5;
                GameState.questOffer = 3;
            }
        });
        Phone.press(Phone.FIRE);
        assertEquals(13, GameState.quest);
        assertEquals(67, GameState.popup);
        room();
        Phone.serially(new Runnable() {
            public void run() {
                GameState.quest = 10;
                // roomMode 2 is the shop (entry 2 opens it). SOFT_RIGHT there declines offer 12
                // and clears questOffer; pauseMenu staying 0 shows the back key went to the offer.
                GameState.roomMode = 2;
                GameState.questOffer = 12;
            }
        });
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("declined", 10, GameState.quest);
        assertEquals(0, GameState.questOffer);
        assertEquals("back did not pause", 0, GameState.pauseMenu);
    }

    @Test
    public void statusOpensWithStarAndClosesWithBack() {
        room();
        Phone.press(Canvas.KEY_STAR);
        assertEquals(13, GameState.roomMode);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GameState.roomMode);
        assertEquals("back closed it, no pause", 0, GameState.pauseMenu);
    }

    @Test
    public void profileOpensFromBar8OrPoundAndCountsItems() {
        room();
        // Two LEFTs from entry 0 reach entry 8. The first FIRE opens a popup (popupOpen 1), and
        // the second opens the profile (roomMode 1); POUND then toggles it closed and open.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.popupOpen);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.roomMode);
        Phone.press(Canvas.KEY_POUND);
        assertEquals(0, GameState.roomMode);
        Phone.press(Canvas.KEY_POUND);
        assertEquals(1, GameState.roomMode);
    }

    @Test
    public void albumNeedsItem25Or26AsTicketAndPagesWrap() {
        room();
        // Entry 8's popup, DOWN and FIRE ask for the album; without item 25 or 26 the game shows
        // popup 9.
        Phone.keys(Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals("no ticket", 9, GameState.popup);
        Phone.press(Phone.FIRE);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.itemIds[2] = 25;
                GameState.itemPlacement[2] = 1;
                GameState.itemX[2] = 30;
                GameState.itemY[2] = 100;
            }
        });
        // With item 25 placed, NUM0 saves (popup 59). The title route and FIRE, FIRE then continue
        // from the save (gameMode 2), which makes the loaded item 25 count as a ticket.
        Phone.press(Canvas.KEY_NUM0);
        assertEquals("saved", 59, GameState.popup);
        Phone.title();
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(2, GameState.gameMode);
        assertEquals("loaded item 25 is a ticket", 1, GameState.ticketCount);
        Phone.serially(new Runnable() {
            public void run() {
                // Column 3 plus page 5 is entry 8 again. The speech and popup are cleared so the
                // FIRE, DOWN, FIRE below reach the album (roomMode 10).
                GameState.barColumn = 3;
                GameState.barPage = 5;
                GameState.popup = 0;
                GameState.speechType = 0;
            }
        });
        Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(10, GameState.roomMode);
        // LEFT from page 0 wraps to subMenu 6, and RIGHT wraps back to 0.
        Phone.press(Phone.LEFT);
        assertEquals(6, GameState.subMenu);
        Phone.press(Phone.RIGHT);
        assertEquals(0, GameState.subMenu);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.roomMode);
    }

    @Test
    public void levelRisesAtTheThresholdWithBonusAndNotice() {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                // 199500 plus quest 0's 1000 reward makes 200500, which reaches the threshold. The
                // bonus adds 200500 / bonusDivisor with integer division.
                GameState.money = 199500;
            }
        });
        readQuest();
        for (int i = 0; i < 9; i++) Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.level);
        assertEquals(1, GameState.levelUpNotice);
        assertEquals(200500 + 200500 / GameState.bonusDivisor, GameState.money);
        Phone.press(Phone.FIRE);
        assertEquals("notice acknowledged", 0, GameState.levelUpNotice);
    }

    @Test
    public void levelStaysBelowTheThreshold() {
        room();
        readQuest();
        // A new game starts with no money, so quest 0's 1000 leaves the level at 0.
        for (int i = 0; i < 9; i++) Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.level);
        assertEquals(0, GameState.levelUpNotice);
    }

    @Test
    public void noonPaysTheDeliveryAndPhasesFollowTheHour() {
        room();
        Phone.clock(11, 30);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.money = 0;
                // Money 0 and dayPhaseTimer 0 at 11:30, so the move to 12:30 crosses noon and the
                // delivery pays exactly itemPrices[42].
                GameState.dayPhaseTimer = 0;
            }
        });
        Phone.clock(12, 30);
        // Math.min accepts any deliveryStep of 1 or more.
        assertEquals(1, Math.min(1, GameState.deliveryStep));
        assertEquals(GameState.itemPrices[42], GameState.money);
        // Steps the clock one minute at a time, three per round for up to 60 minutes, until the
        // phase changes. The asserts below still fail if it never does.
        for (int i = 0; i < 20 && GameState.dayPhase != 0; i++) {
            Phone.clock(12, 31 + 3 * i);
            Phone.clock(12, 32 + 3 * i);
            Phone.clock(12, 33 + 3 * i);
        }
        assertEquals("day", 0, GameState.dayPhase);
        for (int i = 0; i < 20 && GameState.dayPhase != 2; i++) {
            Phone.clock(23, 1 + 3 * i);
            Phone.clock(23, 2 + 3 * i);
            Phone.clock(23, 3 + 3 * i);
        }
        assertEquals("night", 2, GameState.dayPhase);
        assertEquals("dark", 5, GameState.darkness);
    }

    @Test
    public void loadGreetsByTheHourOncePerFlag() {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                // With greetingFlags cleared, the load below may greet. NUM0 saves and FIRE
                // dismisses, and the clock then moves before the title route and continue reload
                // the save.
                GameState.greetingFlags = 0;
                // a content pet (mean above 75) that finds no item makes no wish, and one just up
                // from its rest (idlePeriod 35, kept by the load) takes none, over the greeting
                for (int i = 0; i <= 5; i++) GameState.petStats[i] = 90;
                GameState.idlePeriod = 35;
                GameState.idleCounter = 0;
            }
        });
        Phone.keys(Canvas.KEY_NUM0, Phone.FIRE);
        Phone.clock(12, 5);
        Phone.title();
        Phone.keys(Phone.FIRE, Phone.FIRE);
        // At 12:05 the load greets with speechType 4 and a speechId in 47..49, and greetingFlags
        // reads 10 afterwards.
        assertEquals(4, GameState.speechType);
        assertTrue(GameState.speechId >= 47 && GameState.speechId < 50);
        assertEquals(10, GameState.greetingFlags);
        // A second load at 22:05 gives a line in 53..55.
        Phone.clock(22, 5);
        Phone.title();
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertTrue("night line", GameState.speechId >= 53 && GameState.speechId < 56);
    }
}
