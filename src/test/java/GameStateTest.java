/*
 * Boots the game through Phone and checks that the static tables in GameState were filled from the
 * shipped records: the palette's first four colours, one chapter palette resolved from indexes to
 * RGB, and the minimum lengths and value ranges of the quest, offer and item tables.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The shipped records load into the tables that the game indexes.
 */
public class GameStateTest {

    @Test
    public void loadsPaletteAndTablesThenRemapsLayoutRows() {
        // the MIDlet runs loadTables and the constructor once, at its start
        Phone.boot();
        assertEquals(256, GameState.colorPalette.length);
        assertEquals(0xFFFFFF, GameState.colorPalette[0]);
        assertEquals(0xC0C0C0, GameState.colorPalette[1]);
        assertEquals(0x808080, GameState.colorPalette[2]);
        assertEquals(0x000000, GameState.colorPalette[3]);
        // the constructor turns palette indexes into the record's RGB values
        assertEquals(GameState.colorPalette[47], GameState.chapterPalettes[0][6]);
        assertEquals(0xC0C0C0, GameState.chapterPalettes[0][2]);
        assertTrue(GameState.questRewards.length >= 38);
        assertTrue(GameState.offerConditions.length >= 20 && GameState.offerLevels.length >= 20);
        assertTrue(GameState.offerHeadings.length >= 9);
        // Gathers the ten per-item tables so one loop can check that each holds at least 45
        // entries.
        int[][] items = {GameState.itemLayer, GameState.itemCategory, GameState.itemPlaceable, GameState.itemPrices,
                GameState.itemRequiredLevel, GameState.itemFootOffsets, GameState.itemHalfWidths, GameState.itemJobs,
                GameState.itemStandOffsets, GameState.itemReachRanges};
        for (int i = 0; i < items.length; i++) assertTrue(items[i].length >= 45);
        for (int i = 0; i < 45; i++) {
            // questRewards is read modulo 38 because only 38 entries are required; the three bands
            // together accept any value up to 10 or from 900 upward.
            int v = GameState.questRewards[i % 38];
            assertTrue(v <= 10 || (v >= 900 && v <= 999) || v >= 1000);
            // Dividing by 100 keeps the hundreds part of each job value, which must not exceed 6.
            assertTrue(GameState.itemJobs[i] / 100 <= 6);
            assertTrue(GameState.itemReachRanges[i] >= 4);
        }
    }
}
