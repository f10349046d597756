import static org.junit.Assert.*;

import java.util.TimeZone;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Items, played with keys in the room: the shop and its special offer, the inventory (place, use,
 * move, put away, sell), free positioning, the storage box, ordered and noon deliveries.
 */
public class ItemJobsTest {

    /** A new game in the room with money and level set; the pet idle; ids owned unplaced. */
    static void room(final int money, final int... ids) {
        Phone.newGame();
        Phone.serially(new Runnable() {
            public void run() {
                GameState.boardRight = money;
                GameState.statA = 0;
                GameState.menuX = 0;
                // the pet's lowest need is stat 4, which none of the items used here serves
                for (int i = 0; i <= 5; i++) GameState.tileOffsets[i] = i == 4 ? 5 : 90;
                for (int k = 0; k < ids.length; k++) {
                    GameState.waveSamples[2 + k] = ids[k];
                    GameState.waveBuffer[2 + k] = 0;
                }
            }
        });
    }

    /** Puts the bar cursor on entry e and confirms it. */
    static void bar(final int e) {
        Phone.serially(new Runnable() {
            public void run() {
                GameState.barColumn = Math.min(e, 3);
                GameState.barPage = e - GameState.barColumn;
            }
        });
        Phone.press(Phone.FIRE);
    }

    /** Moves the list cursor down to the owned id in the open inventory tab. */
    static int row(int id) {
        for (int i = 0; i < 12 && GameState.waveSamples[GameState.tileIndexB] != id; i++) Phone.press(Phone.DOWN);
        assertEquals(id, GameState.waveSamples[GameState.tileIndexB]);
        return GameState.tileIndexB;
    }

    static int slotOf(int id) {
        for (int i = 0; i < GameState.sampleCount; i++) if (GameState.waveSamples[i] == id) return i;
        return -1;
    }

    /** Holds key for n frames, then releases it. */
    static void hold(int key, int n) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Phone.frames(n);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Phone.frames(2);
    }

    static void waitDelivery() {
        Phone.waitFor(400, () -> GameState.piecePointsA == 0);
        assertEquals(0, GameState.piecePointsA);
    }

    /** Enters the shop until dialog 80 comes (a 1-in-10 roll per visit), then waits until it reads keys. */
    static void offer(final int money, final int tickets) {
        for (int i = 0; i < 300 && GameState.sfxPitchF != 80; i++) {
            Phone.serially(new Runnable() {
                public void run() {
                    GameState.tileHeightA = 0;
                    GameState.sfxPitchD = 0;
                    GameState.sfxPitchF = 0;
                    GameState.colCounts[5] = 0;
                    GameState.boardRight = money;
                    GameState.ticketCount = tickets;
                }
            });
            bar(2);
        }
        assertEquals(80, GameState.sfxPitchF);
        Phone.waitFor(50, () -> GameState.sfxPitchE > 5);
    }

    @Test
    public void shopBuysTheChosenRowAfterConfirm() {
        // three empty entries in a row, as foods used from the inventory leave them
        room(5000, 255, 255, 255, 20);
        bar(2);
        assertEquals(2, GameState.tileHeightA);
        Phone.keys(Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        assertEquals(19, GameState.tileStartA);
        Phone.serially(() -> GameState.tileOffsets[4] = 93);
        Phone.press(Phone.FIRE);
        assertEquals(23, GameState.tileStartA);
        assertEquals(5000 - GameState.panelData[9], GameState.boardRight);
        assertEquals("packed before the new entry", 2, slotOf(20));
        assertEquals(3, slotOf(9));
        assertEquals("gain 8, capped at 100", 100, GameState.tileOffsets[4]);
    }

    @Test
    public void shopRefusesLowLevelOwnedPoorAndFull() {
        room(1000, 9);
        // the owned item in the first slot, where the re-sort after a free placement can leave it
        Phone.serially(() -> {
            GameState.waveSamples[2] = GameState.waveSamples[0];
            GameState.waveSamples[0] = 9;
        });
        bar(2);
        // tab 4 last row is id 41; one up is 40, three up is 38 (level 1)
        Phone.keys(Phone.LEFT, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(0, GameState.tileStartA);
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        assertEquals(17, GameState.tileStartA);
        Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(21, GameState.tileStartA);
        Phone.keys(Phone.FIRE, Phone.LEFT, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(0, GameState.tileStartA);
        assertEquals("no buys nothing", 1000, GameState.boardRight);
        Phone.serially(new Runnable() {
            public void run() {
                for (int i = 3; i < 44; i++) GameState.waveSamples[i] = 0;
            }
        });
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(27, GameState.tileStartA);
        assertEquals(1000, GameState.boardRight);
    }

    @Test
    public void specialOfferPaysOnceWithTicket() {
        room(0);
        offer(300000, 1);
        Phone.press(Phone.FIRE);
        assertEquals(89, GameState.sfxPitchF);
        assertEquals(100000, GameState.boardRight);
        assertEquals(1, GameState.colCounts[5]);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.sfxPitchD);
    }

    @Test
    public void specialOfferDeclinedWithoutTicketOrMoney() {
        room(0);
        offer(300000, 0);
        Phone.press(Phone.FIRE);
        assertEquals(92, GameState.sfxPitchF);
        offer(300000, 1);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(83, GameState.sfxPitchF);
        offer(300000, 1);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.boardRight = 200000;
            }
        });
        Phone.press(Phone.FIRE);
        assertEquals(86, GameState.sfxPitchF);
        assertEquals(200000, GameState.boardRight);
        assertEquals(0, GameState.colCounts[5]);
    }

    @Test
    public void inventoryPlacesMovesAndFeeds() {
        room(0, 8, 14);
        bar(3);
        assertEquals(3, GameState.tileHeightA);
        int slot = row(8);
        Phone.press(Phone.FIRE);
        assertEquals(11, GameState.tileStartA);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.waveBuffer[slot]);
        assertEquals(115, GameState.waveMix[slot]);
        assertEquals(83, GameState.waveEnvelope[slot]);
        assertEquals("the other of its group is taken out", 0, GameState.waveBuffer[slotOf(7)]);
        Phone.press(Phone.FIRE);
        assertEquals(13, GameState.tileStartA);
        Phone.press(Phone.FIRE);
        assertEquals(65, GameState.tileStartA);
        Phone.press(Phone.FIRE);
        row(14);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(1, GameState.foodType);
        assertEquals(-1, slotOf(14));
    }

    @Test
    public void inventoryRefusesFixedPutAwayAndBusyItem() {
        room(0, 20);
        bar(3);
        row(6);
        Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(25, GameState.tileStartA);
        assertEquals(1, GameState.waveBuffer[slotOf(6)]);
        Phone.press(Phone.FIRE);
        final int slot = row(7);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.menuX = 4;
                GameState.holdX = slot;
            }
        });
        Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(29, GameState.tileStartA);
        assertEquals(1, GameState.waveBuffer[slot]);
    }

    @Test
    public void freePlacementFollowsHeldKeysInsideTheFloor() {
        room(0, 20);
        bar(3);
        Phone.press(Phone.RIGHT);
        int slot = row(20);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(4, GameState.tileHeightA);
        assertEquals(60, GameState.waveMix[slot]);
        hold(Phone.DOWN, 3);
        int y = GameState.waveEnvelope[slot];
        assertTrue(y > 95);
        Phone.frames(5);
        assertEquals("stops on release", y, GameState.waveEnvelope[slot]);
        hold(Phone.LEFT, 60);
        assertTrue(GameState.waveMix[slot] - GameState.labelData[20] >= 5);
        assertTrue(GameState.waveMix[slot] - GameState.labelData[20] < 7);
        Phone.press(Phone.FIRE);
        assertEquals(3, GameState.tileHeightA);
        assertEquals(1, GameState.waveBuffer[slotOf(20)]);
        assertEquals(y, GameState.waveEnvelope[slotOf(20)]);
        // back while placing returns the item unplaced to (0, 0)
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(4, GameState.tileHeightA);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, GameState.tileHeightA);
        assertEquals(0, GameState.waveBuffer[slotOf(20)]);
        assertEquals(0, GameState.waveMix[slotOf(20)]);
    }

    @Test
    public void sellingRefundsThreeQuartersAndRemovesUnlock() {
        room(100, 35, 40);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.moveSound = 1;
                GameState.menuSound = 1;
            }
        });
        bar(3);
        Phone.keys(Phone.LEFT);
        row(40);
        Phone.press(Phone.FIRE);
        assertEquals(11, GameState.tileStartA);
        Phone.keys(Phone.DOWN, Phone.FIRE);
        int price = GameState.panelData[40];
        assertEquals(100 + price / 2 + price / 4, GameState.boardRight);
        assertEquals(-1, slotOf(40));
        assertEquals(0, GameState.menuSound);
        assertEquals(1, GameState.moveSound);
        assertEquals("cursor kept in the shorter list", 0, GameState.shadowColor);
        Phone.press(Phone.FIRE);
        assertEquals(57, GameState.tileStartA);
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals(-1, slotOf(35));
        assertEquals(0, GameState.moveSound);
    }

    @Test
    public void storageBoxHandsFoodOutAndThePetGoesForIt() {
        room(0, 0, 29);
        bar(6);
        assertEquals(3, GameState.tileStartA);
        Phone.press(Phone.FIRE);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.waveBuffer[1] = 0;
                GameState.waveBuffer[3] = 1;
                GameState.rotateSound = 1;
                GameState.menuX = 0;
                GameState.tileOffsets[0] = 5;
                for (int i = 1; i <= 5; i++) GameState.tileOffsets[i] = 90;
            }
        });
        bar(6);
        assertEquals(1, GameState.optionIndex);
        assertEquals(2, GameState.tileFlags[0]);
        assertEquals(0, GameState.waveBuffer[2]);
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals("three cells wrap", 0, GameState.tileSpacingC);
        Phone.press(Phone.FIRE);
        assertEquals(255, GameState.tileFlags[0]);
        assertEquals(1, GameState.waveBuffer[2]);
        assertEquals(42, GameState.waveMix[2]);
        assertEquals(105, GameState.waveEnvelope[2]);
        assertEquals(2, GameState.holdX);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GameState.optionIndex);
        Phone.waitFor(300, () -> slotOf(0) < 0);
        assertEquals("the pet ate it", -1, slotOf(0));
        assertTrue(GameState.tileOffsets[0] > 5);
    }

    @Test
    public void fullStorageBox30SendsTheNextFoodToTheFloor() {
        room(5000, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        bar(3);
        Phone.keys(Phone.RIGHT, Phone.RIGHT);
        row(30);
        Phone.keys(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals(2, GameState.rotateSound);
        assertNotEquals("nine foods stored", 255, GameState.tileFlags[8]);
        Phone.press(Phone.SOFT_RIGHT);
        bar(2);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(23, GameState.tileStartA);
        assertEquals(5000 - GameState.panelData[0], GameState.boardRight);
        int food = GameState.pieceCount;
        assertEquals(0, GameState.waveSamples[food]);
        assertEquals(1, GameState.waveBuffer[food]);
        assertEquals(42, GameState.waveMix[food]);
        assertEquals(105, GameState.waveEnvelope[food]);
        Phone.press(Phone.FIRE);
        assertEquals("keys go on", 0, GameState.tileStartA);
    }

    @Test
    public void orderedDeliveryIsPaidOnArrival() {
        room(4400, 33);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.dropSound = 0;
            }
        });
        bar(5);
        assertEquals(5, GameState.tileStartA);
        Phone.press(Phone.FIRE);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.dropSound = 1;
            }
        });
        bar(5);
        assertEquals(1, GameState.menuScroll);
        Phone.keys(Phone.RIGHT, Phone.FIRE);
        assertEquals("money must exceed the price", 35, GameState.tileStartA);
        Phone.keys(Phone.FIRE, Phone.LEFT, Phone.FIRE);
        assertEquals(1, GameState.piecePointsA);
        assertEquals(4400, GameState.boardRight);
        waitDelivery();
        int slot = slotOf(42);
        assertTrue(slot >= 0);
        assertEquals(84, GameState.waveMix[slot]);
        assertEquals(108, GameState.waveEnvelope[slot]);
        assertEquals(4400 - GameState.panelData[42], GameState.boardRight);
        // the same item ordered again while owned is not placed, and not paid for
        Phone.serially(() -> GameState.boardRight = 4400);
        bar(5);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.piecePointsA);
        waitDelivery();
        assertEquals(4400, GameState.boardRight);
    }

    @Test
    public void noonDeliveryIsFree() {
        room(0);
        TimeZone old = TimeZone.getDefault();
        try {
            Phone.clock(11, 30);
            assertEquals(0, GameState.piecePointsA);
            Phone.clock(12, 30);
            Phone.waitFor(20, () -> GameState.piecePointsA != 0);
            waitDelivery();
        } finally {
            TimeZone.setDefault(old);
        }
        assertTrue(slotOf(42) >= 0);
        assertEquals(0, GameState.boardRight);
    }
}
