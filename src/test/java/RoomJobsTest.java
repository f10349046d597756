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
                GameState.barColumn = 0;
                GameState.barPage = 0;
                GameState.tileStartA = 0;
                GameState.tileStartB = 0;
                GameState.popupOpen = 0;
            }
        });
    }

    /** Presses RIGHT n times from entry 0 and confirms. */
    private static void entry(int n) {
        for (int i = 0; i < n; i++) Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
    }

    /** Quest check armed (questState -1) by reading the quest info once. */
    private static void readQuest() {
        Phone.serially(new Runnable() {
            public void run() {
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
                int[] s = {5, 90, 90, 90, 90, 90};
                System.arraycopy(s, 0, GameState.tileOffsets, 0, 6);
                GameState.waveSamples[1] = 0;
                GameState.waveMix[1] = 60;
                GameState.waveEnvelope[1] = 100;
                GameState.menuX = 0;
            }
        });
        Phone.waitFor(600, () -> GameState.menuX == 4 && GameState.holdX == 1);
        assertEquals("pet uses the food", 4, GameState.menuX);
        Phone.waitFor(600, () -> GameState.tileOffsets[0] > 5);
        assertEquals("stat 0 rose by the weight", 15, GameState.tileOffsets[0]);
        assertEquals("food eaten", 255, GameState.waveSamples[1]);
        assertEquals("HUD bar shows stat 0", 0, GameState.fillAlpha);
    }

    @Test
    public void petWalksToItem34WhenStat5ItServesIsLowest() {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                int[] s = {90, 90, 90, 90, 90, 5};
                System.arraycopy(s, 0, GameState.tileOffsets, 0, 6);
                // item 31, placed in the tutorial, serves stat 5 too; item 34 outweighs it
                GameState.waveSamples[2] = 31;
                GameState.waveSamples[3] = 34;
                GameState.waveBuffer[2] = GameState.waveBuffer[3] = 1;
                GameState.waveMix[2] = GameState.waveMix[3] = 60;
                GameState.waveEnvelope[2] = GameState.waveEnvelope[3] = 100;
                GameState.menuX = 0;
            }
        });
        Phone.waitFor(600, () -> GameState.menuX >= 3 && GameState.menuX <= 4 && GameState.holdX == 3);
        assertEquals("pet walks to item 34", 3, GameState.holdX);
    }

    @Test
    public void statsDecayEachTickAndStat3OnlyWhileHungry() {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                int[] s = {60, 60, 95, 60, 60, 60};
                System.arraycopy(s, 0, GameState.tileOffsets, 0, 6);
                GameState.sfxLengthA = 0;
                for (int i = 0; i <= 5; i++) GameState.kickOffsets[1][i] = GameState.kickOffsets[0][i] - 1;
                GameState.menuX = 0;
            }
        });
        Phone.waitFor(400, () -> GameState.tileOffsets[0] < 60);
        assertEquals(58, GameState.tileOffsets[0]);
        assertEquals(93, GameState.tileOffsets[2]);
        assertEquals("stat 3 gains while stat 2 >= 90", 61, GameState.tileOffsets[3]);
    }

    @Test
    public void barWrapsOverTenEntriesAndEachOpensItsScreen() {
        room();
        Phone.press(Phone.LEFT);
        assertEquals(9, GameState.barColumn + GameState.barPage);
        assertEquals(6, GameState.barPage);
        Phone.press(Phone.RIGHT);
        assertEquals(0, GameState.barColumn + GameState.barPage);
        entry(7);
        assertEquals("entry 7: status", 13, GameState.tileHeightA);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("entry 6 without storage furniture", 3, GameState.tileStartA);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("entry 5 without item 33", 5, GameState.tileStartA);
        Phone.press(Phone.FIRE);
        Phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("entry 2: shop", 2, GameState.tileHeightA);
    }

    @Test
    public void lightSwitchLightsTheRoomAndCostsFivePerMinute() {
        room();
        Phone.clock(22, 10);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.fontSize = 2;
                GameState.boardRight = 1000;
                GameState.statE = 11;
            }
        });
        Phone.keys(Phone.LEFT, Phone.FIRE);
        assertEquals(1, GameState.screenWidth);
        assertEquals("lit", 3, GameState.musicVolume);
        Phone.clock(22, 11);
        assertEquals(995, GameState.boardRight);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.screenWidth);
        assertEquals("dark at night", 5, GameState.musicVolume);
        Phone.clock(22, 12);
        assertEquals("no cost while off", 995, GameState.boardRight);
    }

    @Test
    public void lightDecidesThePetsWish() {
        room();
        Phone.clock(10, 0);
        Phone.serially(new Runnable() {
            public void run() {
                // a content pet (mean above 75) that finds no item makes no wish of its own
                for (int i = 0; i <= 5; i++) GameState.tileOffsets[i] = 90;
                GameState.fontSize = 0;
                GameState.screenWidth = 1;
                GameState.menuX = 0;
                GameState.charSetSize = 2;
            }
        });
        assertEquals("light on by day", 39, GameState.keyRepeat);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.fontSize = 2;
                GameState.screenWidth = 0;
                GameState.menuX = 0;
                GameState.charSetSize = 1;
            }
        });
        assertEquals("dark night: sleep", 6, GameState.keyRepeat);
    }

    @Test
    public void questInfoOpensAndKey10OffersToAbandonAQuest() throws Exception {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                GameState.statE = 11;
                GameState.fontGlyphs[11] = 0;
                GameState.statG = -1;
            }
        });
        Phone.press(Phone.FIRE);
        assertEquals(12, GameState.tileHeightA);
        Phone.press(Canvas.KEY_STAR);
        assertEquals(0, GameState.tileHeightA);
        assertEquals(69, GameState.tileStartA);
        Phone.press(Phone.FIRE);
        assertEquals("choice 0 keeps it", 11, GameState.statE);
        Phone.keys(Phone.FIRE, Canvas.KEY_STAR, Phone.DOWN, Phone.FIRE);
        assertEquals("abandoned", 10, GameState.statE);
        assertEquals(0, GameState.tileStartA);
        Phone.keys(Phone.FIRE, Canvas.KEY_STAR);
        assertEquals("no abandon below quest 11", 0, GameState.tileStartA);
        // a cleared quest shows its text 276 + shakeAmount
        Phone.serially(() -> GameState.fontGlyphs[10] = 1);
        Phone.press(Phone.FIRE);
        assertEquals(12, GameState.tileHeightA);
        Field message = GameScreen.class.getDeclaredField("msgText");
        message.setAccessible(true);
        assertSame(Texts.get(276 + GameState.shakeAmount), message.get(null));
    }

    @Test
    public void tutorialQuestsZeroToTwoCompleteInOrderAndPay() {
        room();
        readQuest();
        for (int i = 0; i < 9; i++) Phone.press(Phone.RIGHT);
        assertEquals("quest 0 done on entry 9", 1, GameState.statE);
        Phone.press(Phone.FIRE);
        assertEquals(1000, GameState.boardRight);
        Phone.waitFor(300, () -> GameState.statG == 0);
        Phone.press(Phone.FIRE);
        assertEquals("light alone does not count before the quest is read", 1, GameState.statE);
        readQuest();
        Phone.keys(Phone.LEFT, Phone.FIRE);
        Phone.press(Phone.LEFT);
        assertEquals("quest 1 done by the switch", 2, GameState.statE);
        Phone.press(Phone.FIRE);
        assertEquals(2000, GameState.boardRight);
        Phone.waitFor(300, () -> GameState.statG == 0);
        readQuest();
        Phone.keys(Canvas.KEY_POUND, Phone.FIRE);
        assertEquals("quest 2 done by the profile", 3, GameState.statE);
        Phone.press(Phone.FIRE);
        assertEquals(3000, GameState.boardRight);
    }

    @Test
    public void questItemRewardIsTheListedItemAfterTheShopListWasScrolled() {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                // quest 3 done, its notice pending; the shop list was left scrolled by one row
                GameState.statL = 3;
                GameState.statG = 1;
                GameState.tweenDuration = 1;
            }
        });
        Phone.press(Phone.FIRE);
        assertEquals(GameState.fontData[3] - 900, GameState.waveSamples[2]);
        assertEquals(0, GameState.boardRight);
    }

    @Test
    public void tutorialQuest4CompletesWhenThePetUsesItem1() {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                GameState.statE = 4;
                GameState.statG = -1;
                GameState.fontGlyphs[4] = 0;
                int[] s = {90, 90, 90, 1, 90, 90};
                System.arraycopy(s, 0, GameState.tileOffsets, 0, 6);
                GameState.waveSamples[1] = 1;
                GameState.waveMix[1] = 60;
                GameState.waveEnvelope[1] = 100;
                GameState.menuX = 0;
            }
        });
        Phone.waitFor(1500, () -> GameState.statE == 5);
        assertEquals(5, GameState.statE);
        assertEquals("next need driven down", 1, GameState.tileOffsets[2]);
        Phone.press(Phone.FIRE);
        assertEquals(1000, GameState.boardRight);
    }

    @Test
    public void questOfferIsAcceptedInTheGameCornerAndDeclinedInTheShop() {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                GameState.statE = 10;
                GameState.tileHeightA = 5;
                GameState.hiScoreF = 3;
            }
        });
        Phone.press(Phone.FIRE);
        assertEquals(13, GameState.statE);
        assertEquals(67, GameState.tileStartA);
        room();
        Phone.serially(new Runnable() {
            public void run() {
                GameState.statE = 10;
                GameState.tileHeightA = 2;
                GameState.hiScoreF = 12;
            }
        });
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("declined", 10, GameState.statE);
        assertEquals(0, GameState.hiScoreF);
        assertEquals("back did not pause", 0, GameState.tileStartB);
    }

    @Test
    public void statusOpensWithStarAndClosesWithBack() {
        room();
        Phone.press(Canvas.KEY_STAR);
        assertEquals(13, GameState.tileHeightA);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GameState.tileHeightA);
        assertEquals("back closed it, no pause", 0, GameState.tileStartB);
    }

    @Test
    public void profileOpensFromBar8OrPoundAndCountsItems() {
        room();
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.popupOpen);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.tileHeightA);
        Phone.press(Canvas.KEY_POUND);
        assertEquals(0, GameState.tileHeightA);
        Phone.press(Canvas.KEY_POUND);
        assertEquals(1, GameState.tileHeightA);
    }

    @Test
    public void albumNeedsItem25Or26AsTicketAndPagesWrap() {
        room();
        Phone.keys(Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals("no ticket", 9, GameState.tileStartA);
        Phone.press(Phone.FIRE);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.waveSamples[2] = 25;
                GameState.waveBuffer[2] = 1;
                GameState.waveMix[2] = 30;
                GameState.waveEnvelope[2] = 100;
            }
        });
        Phone.press(Canvas.KEY_NUM0);
        assertEquals("saved", 59, GameState.tileStartA);
        Phone.title();
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(2, GameState.musicFlag);
        assertEquals("loaded item 25 is a ticket", 1, GameState.ticketCount);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.barColumn = 3;
                GameState.barPage = 5;
                GameState.tileStartA = 0;
                GameState.charSetSize = 0;
            }
        });
        Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(10, GameState.tileHeightA);
        Phone.press(Phone.LEFT);
        assertEquals(6, GameState.gridOriginY);
        Phone.press(Phone.RIGHT);
        assertEquals(0, GameState.gridOriginY);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.tileHeightA);
    }

    @Test
    public void levelRisesAtTheThresholdWithBonusAndNotice() {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                GameState.boardRight = 199500;
            }
        });
        readQuest();
        for (int i = 0; i < 9; i++) Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.statA);
        assertEquals(1, GameState.statB);
        assertEquals(200500 + 200500 / GameState.statC, GameState.boardRight);
        Phone.press(Phone.FIRE);
        assertEquals("notice acknowledged", 0, GameState.statB);
    }

    @Test
    public void levelStaysBelowTheThreshold() {
        room();
        readQuest();
        for (int i = 0; i < 9; i++) Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.statA);
        assertEquals(0, GameState.statB);
    }

    @Test
    public void noonPaysTheDeliveryAndPhasesFollowTheHour() {
        room();
        Phone.clock(11, 30);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.boardRight = 0;
                GameState.panelWidth = 0;
            }
        });
        Phone.clock(12, 30);
        assertEquals(1, Math.min(1, GameState.piecePointsA));
        assertEquals(GameState.panelData[42], GameState.boardRight);
        for (int i = 0; i < 20 && GameState.fontSize != 0; i++) {
            Phone.clock(12, 31 + 3 * i);
            Phone.clock(12, 32 + 3 * i);
            Phone.clock(12, 33 + 3 * i);
        }
        assertEquals("day", 0, GameState.fontSize);
        for (int i = 0; i < 20 && GameState.fontSize != 2; i++) {
            Phone.clock(23, 1 + 3 * i);
            Phone.clock(23, 2 + 3 * i);
            Phone.clock(23, 3 + 3 * i);
        }
        assertEquals("night", 2, GameState.fontSize);
        assertEquals("dark", 5, GameState.musicVolume);
    }

    @Test
    public void loadGreetsByTheHourOncePerFlag() {
        room();
        Phone.serially(new Runnable() {
            public void run() {
                GameState.greetingFlags = 0;
                // a content pet (mean above 75) that finds no item makes no wish, and one just up
                // from its rest (timeX 35, kept by the load) takes none, over the greeting
                for (int i = 0; i <= 5; i++) GameState.tileOffsets[i] = 90;
                GameState.timeX = 35;
                GameState.previewSize = 0;
            }
        });
        Phone.keys(Canvas.KEY_NUM0, Phone.FIRE);
        Phone.clock(12, 5);
        Phone.title();
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(4, GameState.charSetSize);
        assertTrue(GameState.keyRepeat >= 47 && GameState.keyRepeat < 50);
        assertEquals(10, GameState.greetingFlags);
        Phone.clock(22, 5);
        Phone.title();
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertTrue("night line", GameState.keyRepeat >= 53 && GameState.keyRepeat < 56);
    }
}
