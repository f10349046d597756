/*
 * Plays item handling through the emulated phone's keys and checks the shared GameState fields
 * after each step. Each test starts with room, which begins a new game and then writes the wanted
 * money, level, pet state and owned ids through Phone.serially, the route every test uses to touch
 * game fields. After that, bar opens a room entry, row moves the list cursor, hold keeps a key
 * down for a number of frames, and slotOf finds where an id ended up. The shop's special offer and
 * deliveries need repeated or timed waits, handled by offer and waitDelivery. Flags that room does
 * not reset, such as unlocks and storage, are set by the tests that need them.
 */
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
        // Starts from a fresh game so slot contents left by another test do not carry over.
        Phone.newGame();
        Phone.serially(new Runnable() {
            public void run() {
                GameState.money = money;
                // Level 0 makes the shop's level requirements apply.
                GameState.level = 0;
                GameState.petState = 0;
                // the pet's lowest need is stat 4, which none of the items used here serves
                for (int i = 0; i <= 5; i++) GameState.petStats[i] = i == 4 ? 5 : 90;
                // Owned ids go from slot 2 on because a new game puts its two starting pieces, ids
                // 6 and 7, in slots 0 and 1; placement 0 leaves each one owned but not on the
                // floor.
                for (int k = 0; k < ids.length; k++) {
                    GameState.itemIds[2 + k] = ids[k];
                    GameState.itemPlacement[2 + k] = 0;
                }
            }
        });
    }

    /** Puts the bar cursor on entry e and confirms it. */
    static void bar(final int e) {
        Phone.serially(new Runnable() {
            public void run() {
                // The column is capped at 3 and the rest goes to the page: e = 2 gives column 2,
                // page 0, and e = 6 gives column 3, page 3.
                GameState.barColumn = Math.min(e, 3);
                GameState.barPage = e - GameState.barColumn;
            }
        });
        Phone.press(Phone.FIRE);
    }

    /** Moves the list cursor down to the owned id in the open inventory tab. */
    static int row(int id) {
        // Presses DOWN at most 12 times and then asserts, so a missing id fails here rather than
        // in a later step; the slot under the cursor is returned.
        for (int i = 0; i < 12 && GameState.itemIds[GameState.selectedItem] != id; i++) Phone.press(Phone.DOWN);
        assertEquals(id, GameState.itemIds[GameState.selectedItem]);
        return GameState.selectedItem;
    }

    /**
     * Searches the first itemCapacity slots and gives -1 when the id is not owned, which the tests
     * use to show that an item was eaten, sold or never bought.
     */
    static int slotOf(int id) {
        for (int i = 0; i < GameState.itemCapacity; i++) if (GameState.itemIds[i] == id) return i;
        return -1;
    }

    /** Holds key for n frames, then releases it. */
    static void hold(int key, int n) {
        // Goes straight to the display access instead of Phone.press so the key stays down for n
        // frames; free placement moves the item only while a key is held.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Phone.frames(n);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        // Two more frames let the release take effect before the caller reads positions.
        Phone.frames(2);
    }

    static void waitDelivery() {
        // The assert after the bounded wait makes a delivery that never finishes fail the test
        // instead of leaving it mid-delivery.
        Phone.waitFor(400, () -> GameState.deliveryStep == 0);
        assertEquals(0, GameState.deliveryStep);
    }

    /** Enters the shop until dialog 80 comes (a 1-in-10 roll per visit), then waits until it reads keys. */
    static void offer(final int money, final int tickets) {
        // Each try clears the room, the dialog and eventsDone[5] (which the accepted offer sets),
        // restores money and tickets, and opens the shop again; with a 1-in-10 chance, 300 tries
        // leave a miss chance of 0.9 to the 300th power.
        for (int i = 0; i < 300 && GameState.dialogId != 80; i++) {
            Phone.serially(new Runnable() {
                public void run() {
                    GameState.roomMode = 0;
                    GameState.dialogOpen = 0;
                    GameState.dialogId = 0;
                    GameState.eventsDone[5] = 0;
                    GameState.money = money;
                    GameState.ticketCount = tickets;
                }
            });
            bar(2);
        }
        assertEquals(80, GameState.dialogId);
        // FIRE is only sent once the timer has passed 5, so the key is not lost on a dialog that
        // does not read keys yet.
        Phone.waitFor(50, () -> GameState.dialogTimer > 5);
    }

    @Test
    public void shopBuysTheChosenRowAfterConfirm() {
        // three empty entries in a row, as foods used from the inventory leave them
        room(5000, 255, 255, 255, 20);
        // Entry 2 on the bar opens the shop, roomMode 2.
        bar(2);
        assertEquals(2, GameState.roomMode);
        // RIGHT, DOWN reaches id 9, the item whose price is checked below, and FIRE asks for
        // confirmation with popup 19.
        Phone.keys(Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        assertEquals(19, GameState.popup);
        // Stat 4 is raised to 93 just before confirming, so the buy's gain of 8 would reach 101
        // and shows the cap at 100.
        Phone.serially(() -> GameState.petStats[4] = 93);
        Phone.press(Phone.FIRE);
        assertEquals(23, GameState.popup);
        assertEquals(5000 - GameState.itemPrices[9], GameState.money);
        // room put 255, 255, 255 and 20 in slots 2 to 5; the three empty entries are packed away,
        // so id 20 moves down to slot 2 and the new id 9 takes slot 3.
        assertEquals("packed before the new entry", 2, slotOf(20));
        assertEquals(3, slotOf(9));
        assertEquals("gain 8, capped at 100", 100, GameState.petStats[4]);
    }

    @Test
    public void shopRefusesLowLevelOwnedPoorAndFull() {
        room(1000, 9);
        // the owned item in the first slot, where the re-sort after a free placement can leave it
        Phone.serially(() -> {
            // Swaps slots 0 and 2, so owned id 9 sits in slot 0 and the starting piece moves to
            // slot 2.
            GameState.itemIds[2] = GameState.itemIds[0];
            GameState.itemIds[0] = 9;
        });
        bar(2);
        // tab 4 last row is id 41; one up is 40, three up is 38 (level 1)
        Phone.keys(Phone.LEFT, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(0, GameState.popup);
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        assertEquals(17, GameState.popup);
        Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(21, GameState.popup);
        // Closes popup 21, picks a row that the money covers, then answers the confirmation with
        // its lower choice, which the money assert shows is no.
        Phone.keys(Phone.FIRE, Phone.LEFT, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(0, GameState.popup);
        assertEquals("no buys nothing", 1000, GameState.money);
        Phone.serially(new Runnable() {
            public void run() {
                // Fills slots 3 to 43 with id 0, so no entry is left free and the next confirmed
                // buy is refused with popup 27 and no charge.
                for (int i = 3; i < 44; i++) GameState.itemIds[i] = 0;
            }
        });
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(27, GameState.popup);
        assertEquals(1000, GameState.money);
    }

    @Test
    public void specialOfferPaysOnceWithTicket() {
        room(0);
        // With 300000 and one ticket, FIRE accepts the offer and charges 200000, which leaves
        // 100000 and marks eventsDone[5].
        offer(300000, 1);
        Phone.press(Phone.FIRE);
        assertEquals(89, GameState.dialogId);
        assertEquals(100000, GameState.money);
        assertEquals(1, GameState.eventsDone[5]);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameState.dialogOpen);
    }

    @Test
    public void specialOfferDeclinedWithoutTicketOrMoney() {
        room(0);
        // Three refusals, each from a new offer: no ticket (dialog 92), SOFT_RIGHT turning it down
        // (83), and too little money (86).
        offer(300000, 0);
        Phone.press(Phone.FIRE);
        assertEquals(92, GameState.dialogId);
        offer(300000, 1);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(83, GameState.dialogId);
        offer(300000, 1);
        Phone.serially(new Runnable() {
            public void run() {
                // 200000 equals the charge taken when the offer was accepted above, yet it is
                // refused, so the money must exceed the charge.
                GameState.money = 200000;
            }
        });
        Phone.press(Phone.FIRE);
        assertEquals(86, GameState.dialogId);
        assertEquals(200000, GameState.money);
        assertEquals(0, GameState.eventsDone[5]);
    }

    @Test
    public void inventoryPlacesMovesAndFeeds() {
        room(0, 8, 14);
        // Entry 3 on the bar opens the inventory, roomMode 3.
        bar(3);
        assertEquals(3, GameState.roomMode);
        int slot = row(8);
        // FIRE on the unplaced id 8 opens popup 11, and the next FIRE places it at a fixed spot
        // rather than a chosen one.
        Phone.press(Phone.FIRE);
        assertEquals(11, GameState.popup);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.itemPlacement[slot]);
        assertEquals(115, GameState.itemX[slot]);
        assertEquals(83, GameState.itemY[slot]);
        assertEquals("the other of its group is taken out", 0, GameState.itemPlacement[slotOf(7)]);
        // FIRE on the placed row now opens popup 13, and its first choice leads to popup 65, which
        // the next FIRE closes.
        Phone.press(Phone.FIRE);
        assertEquals(13, GameState.popup);
        Phone.press(Phone.FIRE);
        assertEquals(65, GameState.popup);
        Phone.press(Phone.FIRE);
        row(14);
        // Using food id 14 makes it the pet's food, foodType 1, and removes it from the inventory.
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(1, GameState.foodType);
        assertEquals(-1, slotOf(14));
    }

    @Test
    public void inventoryRefusesFixedPutAwayAndBusyItem() {
        room(0, 20);
        bar(3);
        // Id 6 is a starting piece; its second choice, putting it away, is refused with popup 25
        // and it stays placed.
        row(6);
        Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(25, GameState.popup);
        assertEquals(1, GameState.itemPlacement[slotOf(6)]);
        Phone.press(Phone.FIRE);
        final int slot = row(7);
        // With the pet in state 4 and targetSlot on id 7, putting id 7 away is refused with popup
        // 29.
        Phone.serially(new Runnable() {
            public void run() {
                GameState.petState = 4;
                GameState.targetSlot = slot;
            }
        });
        Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(29, GameState.popup);
        assertEquals(1, GameState.itemPlacement[slot]);
    }

    @Test
    public void freePlacementFollowsHeldKeysInsideTheFloor() {
        room(0, 20);
        bar(3);
        // RIGHT switches to the inventory tab that lists id 20.
        Phone.press(Phone.RIGHT);
        int slot = row(20);
        // Confirming enters free positioning, roomMode 4, with the item at x 60.
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(4, GameState.roomMode);
        assertEquals(60, GameState.itemX[slot]);
        // Three frames of DOWN take it below y 95, and the five idle frames after the release show
        // that it moves only while the key is held.
        hold(Phone.DOWN, 3);
        int y = GameState.itemY[slot];
        assertTrue(y > 95);
        Phone.frames(5);
        assertEquals("stops on release", y, GameState.itemY[slot]);
        // Sixty frames of LEFT push it against the left edge of the floor; its left side, x minus
        // half width, ends at 5 or 6, so it is held inside the floor.
        hold(Phone.LEFT, 60);
        assertTrue(GameState.itemX[slot] - GameState.itemHalfWidths[20] >= 5);
        assertTrue(GameState.itemX[slot] - GameState.itemHalfWidths[20] < 7);
        Phone.press(Phone.FIRE);
        assertEquals(3, GameState.roomMode);
        // slotOf is called again because the list can re-sort slots after a free placement.
        assertEquals(1, GameState.itemPlacement[slotOf(20)]);
        assertEquals(y, GameState.itemY[slotOf(20)]);
        // back while placing returns the item unplaced to (0, 0)
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(4, GameState.roomMode);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, GameState.roomMode);
        assertEquals(0, GameState.itemPlacement[slotOf(20)]);
        assertEquals(0, GameState.itemX[slotOf(20)]);
    }

    @Test
    public void sellingRefundsThreeQuartersAndRemovesUnlock() {
        room(100, 35, 40);
        Phone.serially(new Runnable() {
            public void run() {
                // Both unlocks are set so each sale can be shown to clear only its own: id 40 goes
                // with miniGame3Unlocked and id 35 with miniGame2Unlocked.
                GameState.miniGame2Unlocked = 1;
                GameState.miniGame3Unlocked = 1;
            }
        });
        bar(3);
        Phone.keys(Phone.LEFT);
        row(40);
        Phone.press(Phone.FIRE);
        assertEquals(11, GameState.popup);
        // DOWN, FIRE takes the second choice, selling.
        Phone.keys(Phone.DOWN, Phone.FIRE);
        int price = GameState.itemPrices[40];
        // The refund is price / 2 + price / 4 with integer division: a price of 100 refunds 75 and
        // a price of 99 refunds 49 + 24 = 73.
        assertEquals(100 + price / 2 + price / 4, GameState.money);
        assertEquals(-1, slotOf(40));
        assertEquals(0, GameState.miniGame3Unlocked);
        assertEquals(1, GameState.miniGame2Unlocked);
        assertEquals("cursor kept in the shorter list", 0, GameState.listRow);
        // The row now under the cursor holds id 35, whose menu is popup 57; the same DOWN, FIRE
        // sells it.
        Phone.press(Phone.FIRE);
        assertEquals(57, GameState.popup);
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals(-1, slotOf(35));
        assertEquals(0, GameState.miniGame2Unlocked);
    }

    @Test
    public void storageBoxHandsFoodOutAndThePetGoesForIt() {
        // Slot 2 gets food id 0 and slot 3 gets box id 29, both unplaced.
        room(0, 0, 29);
        // Entry 6 with the box not placed only shows popup 3, which FIRE closes.
        bar(6);
        assertEquals(3, GameState.popup);
        Phone.press(Phone.FIRE);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.itemPlacement[1] = 0;
                // The box in slot 3 is placed and stat 0 is made the pet's lowest need, so the
                // food that goes out of the box is what the pet wants.
                GameState.itemPlacement[3] = 1;
                GameState.storageSize = 1;
                GameState.petState = 0;
                GameState.petStats[0] = 5;
                for (int i = 1; i <= 5; i++) GameState.petStats[i] = 90;
            }
        });
        // Opening the box moves the unplaced food from slot 2 into its first cell.
        bar(6);
        assertEquals(1, GameState.storageOpen);
        assertEquals(2, GameState.storageSlots[0]);
        assertEquals(0, GameState.itemPlacement[2]);
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals("three cells wrap", 0, GameState.subCursor);
        // the box leaves the floor and the pet waits: box and food weigh the same, and a tie, or a
        // pet already at the box, would let it pass the food by
        Phone.serially(() -> { GameState.itemPlacement[3] = 0; GameState.petState = 0; });
        // FIRE hands the food out: its cell becomes 255, the food is placed at the drop spot (42,
        // 105), and the pet targets its slot.
        Phone.press(Phone.FIRE);
        assertEquals(255, GameState.storageSlots[0]);
        assertEquals(1, GameState.itemPlacement[2]);
        assertEquals(42, GameState.itemX[2]);
        assertEquals(105, GameState.itemY[2]);
        assertEquals(2, GameState.targetSlot);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GameState.storageOpen);
        // Once the pet has eaten, no id 0 is left and stat 0 has risen.
        Phone.waitFor(300, () -> slotOf(0) < 0);
        assertEquals("the pet ate it", -1, slotOf(0));
        assertTrue(GameState.petStats[0] > 5);
    }

    @Test
    public void fullStorageBox30SendsTheNextFoodToTheFloor() {
        room(5000, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        bar(3);
        Phone.keys(Phone.RIGHT, Phone.RIGHT);
        row(30);
        // Three FIREs on the id 30 row fill the box with the nine unplaced foods, up to its ninth
        // cell.
        Phone.keys(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals(2, GameState.storageSize);
        assertNotEquals("nine foods stored", 255, GameState.storageSlots[8]);
        Phone.press(Phone.SOFT_RIGHT);
        bar(2);
        // A food bought while the box is full goes straight to the floor at the same drop spot
        // (42, 105), and slotIndex points to its new slot.
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertEquals(23, GameState.popup);
        assertEquals(5000 - GameState.itemPrices[0], GameState.money);
        int food = GameState.slotIndex;
        assertEquals(0, GameState.itemIds[food]);
        assertEquals(1, GameState.itemPlacement[food]);
        assertEquals(42, GameState.itemX[food]);
        assertEquals(105, GameState.itemY[food]);
        Phone.press(Phone.FIRE);
        assertEquals("keys go on", 0, GameState.popup);
    }

    @Test
    public void orderedDeliveryIsPaidOnArrival() {
        room(4400, 33);
        Phone.serially(new Runnable() {
            public void run() {
                // Without the phone, entry 5 only shows popup 5; once phoneOwned is 1 it opens the
                // order menu.
                GameState.phoneOwned = 0;
            }
        });
        bar(5);
        assertEquals(5, GameState.popup);
        Phone.press(Phone.FIRE);
        Phone.serially(new Runnable() {
            public void run() {
                GameState.phoneOwned = 1;
            }
        });
        bar(5);
        assertEquals(1, GameState.orderMenuOpen);
        // RIGHT picks an item that 4400 does not exceed in price, so popup 35 refuses it; LEFT
        // then picks id 42, whose order starts delivery step 1 with no charge yet.
        Phone.keys(Phone.RIGHT, Phone.FIRE);
        assertEquals("money must exceed the price", 35, GameState.popup);
        Phone.keys(Phone.FIRE, Phone.LEFT, Phone.FIRE);
        assertEquals(1, GameState.deliveryStep);
        assertEquals(4400, GameState.money);
        waitDelivery();
        // On arrival id 42 is placed at (84, 108) and only then is its price taken.
        int slot = slotOf(42);
        assertTrue(slot >= 0);
        assertEquals(84, GameState.itemX[slot]);
        assertEquals(108, GameState.itemY[slot]);
        assertEquals(4400 - GameState.itemPrices[42], GameState.money);
        // the same item ordered again while owned is not placed, and not paid for
        Phone.serially(() -> GameState.money = 4400);
        bar(5);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.deliveryStep);
        waitDelivery();
        assertEquals(4400, GameState.money);
    }

    @Test
    public void noonDeliveryIsFree() {
        room(0);
        // The default time zone is saved and put back in finally, so a failed assert still
        // restores it after Phone.clock.
        TimeZone old = TimeZone.getDefault();
        try {
            // At 11:30 no delivery starts; at 12:30 one begins within 20 waits, brings id 42 and
            // leaves the money at 0.
            Phone.clock(11, 30);
            assertEquals(0, GameState.deliveryStep);
            Phone.clock(12, 30);
            Phone.waitFor(20, () -> GameState.deliveryStep != 0);
            waitDelivery();
        } finally {
            TimeZone.setDefault(old);
        }
        assertTrue(slotOf(42) >= 0);
        assertEquals(0, GameState.money);
    }
}
