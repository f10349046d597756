/*
 * Turns jar resources into byte or int arrays. read pulls a whole resource into memory, readBytes
 * copies a slice of a .bin record, and readInts splits a text resource into decimal ints. A
 * missing resource or an I/O error ends as empty data rather than a checked exception.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's resource reader. Record n is the jar resource
 * /r/n.bin (raw bytes) or /r/n.txt (whitespace-separated decimal ints). A missing or unreadable
 * record reads as empty; neither method throws a checked exception, because loadTables has no try.
 */
class ResourceReader {

    /**
     * Copies len bytes of record id, starting at srcOff, into dst at dstOff and returns dst. A null
     * dst allocates an array of the copied length, and len -1 means the rest of the record.
     */
    static byte[] readBytes(int id, byte[] dst, int dstOff, int srcOff, int len) {
        byte[] all = read("/r/" + id + ".bin");
        // Example: a 100-byte record with srcOff 40 and len -1 copies 60 bytes. A range past the
        // end of the record makes arraycopy throw an unchecked IndexOutOfBoundsException.
        if (len < 0) len = all.length - srcOff;
        // The new array's first dstOff bytes are left zero.
        if (dst == null) dst = new byte[dstOff + len];
        System.arraycopy(all, srcOff, dst, dstOff, len);
        return dst;
    }

    /**
     * Returns the ints of record id in their order; an empty record gives an empty array.
     */
    static int[] readInts(int id) {
        return readInts("/r/" + id + ".txt");
    }

    /**
     * The whitespace-separated decimal ints of a jar resource; a missing one gives an empty array.
     */
    static int[] readInts(String name) {
        // trim removes leading whitespace, so the first token starts at index 0 and the i == 0
        // case counts it.
        String text = new String(read(name)).trim();
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            // A token starts at a non-space char that follows a space, or at index 0. Example: "3
            // -4\n5" counts 3. A token that is not a number makes parseInt throw
            // NumberFormatException.
            if (text.charAt(i) > ' ' && (i == 0 || text.charAt(i - 1) <= ' ')) count++;
        }
        int[] values = new int[count];
        int start = 0;
        for (int n = 0; n < count; n++) {
            while (text.charAt(start) <= ' ') start++;
            int end = start;
            while (end < text.length() && text.charAt(end) > ' ') end++;
            values[n] = Integer.parseInt(text.substring(start, end));
            start = end;
        }
        return values;
    }

    /**
     * Reads a whole jar resource; a missing one gives an empty array.
     */
    private static byte[] read(String name) {
        InputStream in = ResourceReader.class.getResourceAsStream(name);
        if (in == null) return new byte[0];
        try {
            byte[] buf = new byte[256];
            int size = 0;
            // The buffer doubles whenever it fills (256, 512, ...), so the requested length is
            // never 0 and the loop ends only when read returns -1.
            for (int n; (n = in.read(buf, size, buf.length - size)) > 0; ) {
                size += n;
                if (size == buf.length) {
                    byte[] grown = new byte[size * 2];
                    System.arraycopy(buf, 0, grown, 0, size);
                    buf = grown;
                }
            }
            in.close();
            byte[] all = new byte[size];
            System.arraycopy(buf, 0, all, 0, size);
            return all;
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
