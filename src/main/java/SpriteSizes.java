/**
 * Size and pivot of each graphic id, from the resource /sprites.txt: lines of
 * "id width height pivotX pivotY". Ids not listed are 16 x 16 with pivot (0, 0). The pivot is
 * the draw point measured from the top-left corner, so the bottom edge is y + height - pivotY.
 */
class SpriteSizes {

    /**
     * Ids 0..786 have table rows; any other id gets the defaults in get.
     */
    private static final int COUNT = 787;
    private static int[] table;

    static int spriteWidth(int id) {
        return get(id, 0);
    }

    static int spriteHeight(int id) {
        return get(id, 1);
    }

    static int spritePivotY(int id) {
        return get(id, 3);
    }

    static int pivotX(int id) {
        return get(id, 2);
    }

    private static int get(int id, int field) {
        if (table == null) {
            table = load();
        }
        // Fields follow file order: 0 width, 1 height, 2 pivotX, 3 pivotY. An id out of range
        // gives 16 for the sizes and 0 for the pivots.
        return id >= 0 && id < COUNT ? table[id * 4 + field] : field < 2 ? 16 : 0;
    }

    private static int[] load() {
        int[] t = new int[COUNT * 4];
        for (int i = 0; i < t.length; i += 4) {
            t[i] = t[i + 1] = 16;
        }
        int[] rows = ResourceReader.readInts("/sprites.txt");
        // Each row is five ints: the id picks the slot and the next four values are copied into
        // it, so a row starting 560 writes t[2240..2243]. A trailing incomplete row is skipped,
        // and a later row for the same id wins.
        for (int r = 0; r + 4 < rows.length; r += 5) {
            if (rows[r] < COUNT) {
                System.arraycopy(rows, r + 1, t, rows[r] * 4, 4);
            }
        }
        return t;
    }
}
