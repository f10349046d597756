import java.io.InputStream;

/**
 * Size and pivot of each graphic id, from the resource /sprites.txt: lines of
 * "id width height pivotX pivotY". Ids not listed are 16 x 16 with pivot (0, 0). The pivot is
 * the draw point measured from the top-left corner, so the bottom edge is y + height - pivotY.
 */
class SpriteSizes {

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
        return id >= 0 && id < COUNT ? table[id * 4 + field] : field < 2 ? 16 : 0;
    }

    private static int[] load() {
        int[] t = new int[COUNT * 4];
        for (int i = 0; i < t.length; i += 4) {
            t[i] = t[i + 1] = 16;
        }
        try {
            InputStream in = SpriteSizes.class.getResourceAsStream("/sprites.txt");
            int[] row = new int[5];
            int n = 0;
            int v = -1;
            for (int c = 0; c >= 0; ) {
                c = in.read();
                if (c >= '0' && c <= '9') {
                    v = (v < 0 ? 0 : v * 10) + c - '0';
                } else if (v >= 0) {
                    row[n++] = v;
                    v = -1;
                    if (n == 5) {
                        n = 0;
                        if (row[0] < COUNT) {
                            System.arraycopy(row, 1, t, row[0] * 4, 4);
                        }
                    }
                }
            }
            in.close();
        } catch (Exception e) {
        }
        return t;
    }
}
