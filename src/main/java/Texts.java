/*
 * Loads every text on the first get and keeps them in a fixed array of 889 entries. Characters are
 * read one at a time: \r is dropped and \n closes a line. A last line without a newline is kept,
 * and lines past 888 are ignored. A missing resource fails inside the try, so every text then
 * reads as "".
 */
import java.io.InputStreamReader;

/**
 * The game's texts, ids 0..888, from the UTF-8 resource /texts.txt: line n is text n. A '|' in a
 * text is a line break and %d a number slot (see Draw.formatText).
 */
class Texts {

    private static String[] texts;

    /**
     * Text id; "" for a missing one, never null.
     */
    static String get(int id) {
        if (texts == null) {
            texts = load();
        }
        return id >= 0 && id < texts.length && texts[id] != null ? texts[id] : "";
    }

    private static String[] load() {
        String[] t = new String[889];
        try {
            InputStreamReader in = new InputStreamReader(Texts.class.getResourceAsStream("/texts.txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            int n = 0;
            for (int c; n < t.length && (c = in.read()) >= 0; ) {
                if (c == '\n') {
                    t[n++] = line.toString();
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            if (n < t.length) {
                t[n] = line.toString();
            }
            in.close();
        } catch (Exception e) {
        }
        return t;
    }
}
