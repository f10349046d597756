/*
 * Wraps a system Font with a fixed colour, so text can be drawn either in that colour or in one
 * passed in. Every draw goes through drawColored. It first turns the anchor into one Graphics
 * accepts, then sets the font and colour on the given Graphics and restores only the colour. The
 * Graphics is left with this font selected.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text font. It wraps a system Font (Font is final) and draws in its own colour; Draw's drawText
 * methods draw it in Draw's current text colour (Draw.textRgb). The drawing colour is left
 * unchanged. Anchors are MIDP anchors; 0 means TOP|LEFT, and VCENTER, which Graphics refuses for
 * text, centres on the line height.
 */
class BitmapFont {

    private final Font font;
    private final int rgb;

    BitmapFont(Font font, int rgb) {
        this.font = font;
        this.rgb = rgb;
    }

    int charWidth(char c) {
        return font.charWidth(c);
    }

    int substringWidth(String s, int start, int len) {
        return font.substringWidth(s, start, len);
    }

    int stringWidth(String s) {
        return font.stringWidth(s);
    }

    /**
     * The line step in pixels, always above 0.
     */
    int lineHeight() {
        return font.getHeight();
    }

    void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawSubstringAnchored(g, s, x, y, 0, s.length(), anchor);
    }

    void drawSubstring(Graphics g, String s, int x, int y, int start, int len) {
        drawSubstringAnchored(g, s, x, y, start, len, 0);
    }

    /**
     * Draws onto Draw.graphics, top-left at (x, y).
     */
    void drawSubstring(String s, int x, int y, int start, int len) {
        drawSubstringAnchored(Draw.graphics, s, x, y, start, len, 0);
    }

    void drawSubstringAnchored(Graphics g, String s, int x, int y, int start, int len, int anchor) {
        drawColored(g, s, x, y, start, len, anchor, rgb);
    }

    /**
     * Like drawSubstringAnchored, in the colour rgb.
     */
    void drawColored(Graphics g, String s, int x, int y, int start, int len, int anchor, int rgb) {
        // Graphics rejects VCENTER for text, so it is emulated here: y moves up half the line
        // height and the bit is cleared. Example: with height 14, y 50 and VCENTER, the text is
        // drawn with its top at 43.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.getHeight() / 2;
            anchor ^= Graphics.VCENTER;
        }
        // Graphics throws IllegalArgumentException when either axis has no anchor bit, so a
        // missing axis defaults to TOP or LEFT.
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        // The caller's colour is saved and restored, so drawing text between shapes never changes
        // the shape colour.
        int color = g.getColor();
        g.setFont(font);
        g.setColor(rgb);
        g.drawSubstring(s, start, len, x, y, anchor);
        g.setColor(color);
    }
}
