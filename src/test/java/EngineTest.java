/*
 * Checks the engine helpers that game code relies on: random ranges, %d formatting, the text and
 * sprite tables, inclusive rectangle fills and record-store round trips. Phone.boot runs once
 * before all tests, and drawing is done through Phone.serially so it does not interleave with the
 * game's frames.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Engine rules the game's jobs rest on.
 */
public class EngineTest {

    @BeforeClass
    public static void phone() {
        Phone.boot();
    }

    @Test
    public void randomRangeIncludesMinAndExcludesMax() {
        // seen[v + 12] maps -12..-10 to indexes 0..2. With 2000 draws, missing a value is
        // practically impossible, so all three must appear.
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 2000; i++) {
            int v = Draw.randomRange(-12, -9);
            assertTrue(v >= -12 && v < -9);
            seen[v + 12] = true;
            assertEquals(0, Draw.randomRange(0, 1));
            assertEquals(5, Draw.randomRange(5, 5));
            assertEquals(5, Draw.randomRange(5, 2));
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
        for (int i = 0; i < 200; i++) {
            assertEquals(0, Draw.chance(0));
            assertEquals(1, Draw.chance(100));
        }
    }

    @Test
    public void formatsFillPlaceholdersLeftToRight() {
        assertEquals("+7", Draw.formatValue("+%d", 7));
        // Texts 809 and 810 must each hold three %d with these separators, filled left to right.
        assertEquals("T809 12/31/2024", Draw.formatTriple(809, 12, 31, 2024));
        assertEquals("T810 2024-1-2", Draw.formatTriple(810, 2024, 1, 2));
        assertEquals("T807 -5", Draw.formatText(807, -5));
    }

    @Test
    public void textsNeededForPagingAndChoicesAreThere() {
        assertTrue(Texts.get(736).length() > 0);
        assertTrue(Texts.get(875).length() > 0);
        assertTrue(Texts.get(888).indexOf('|') > 0);
        assertEquals("T639.0|T639.1", Texts.get(639));
        assertEquals("T0", Texts.get(0));
        // 889 is one past the last id, so it reads as "".
        assertEquals("", Texts.get(889));
    }

    @Test
    public void spriteSizesAreNeverEmpty() {
        for (int id = 0; id <= 786; id++) {
            // Ids not listed default to 16 by 16, so only a listed size below 1 makes this fail.
            assertTrue(SpriteSizes.spriteWidth(id) >= 1 && SpriteSizes.spriteHeight(id) >= 1);
        }
        assertEquals(10, SpriteSizes.spriteWidth(560));
        assertEquals(144, SpriteSizes.spriteHeight(732));
    }

    @Test
    public void fillRectCornersAreInclusive() {
        final Image img = Image.createImage(8, 8);
        // drawn between two frames, so the game's paint does not take the Graphics back meanwhile
        Phone.serially(new Runnable() {
            public void run() {
                Draw.graphics = img.getGraphics();
                Draw.setColorValue(0);
                Draw.fillRect(2, 3, 4, 5);
            }
        });
        int[] px = new int[64];
        img.getRGB(px, 0, 8, 0, 0, 8, 8);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // A new mutable image starts white, so only the inclusive 3 by 3 block (x 2..4, y
                // 3..5) may read as black.
                boolean in = x >= 2 && x <= 4 && y >= 3 && y <= 5;
                assertEquals(x + "," + y, in, (px[y * 8 + x] & 0xFFFFFF) == 0);
            }
        }
    }

    @Test
    public void storageRoundTrip() {
        assertNull(Storage.load("none.sav"));
        Storage.save("t.sav", new byte[]{1, 2});
        // The second save replaces record 1 instead of adding a record, so the first value must
        // not come back.
        Storage.save("t.sav", new byte[]{3, 4, 5});
        assertArrayEquals(new byte[]{3, 4, 5}, Storage.load("t.sav"));
    }
}
