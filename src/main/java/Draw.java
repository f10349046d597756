/*
 * Runs the whole game on one full-screen canvas. A loop thread repaints. Each paint stores its
 * Graphics in the static graphics field and calls runFrame, and each key event stores a game code
 * in keyCode and calls handleKey. Both happen under the same lock, so game code handles one event
 * at a time and can draw through the static helpers. The helpers convert palette indexes, use
 * inclusive rectangle corners, place sprites by their SpriteSizes pivots, and keep scrolling text
 * state in numbered slots across frames.
 */
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's canvas and its static drawing engine. A loop thread only repaints; paint runs one
 * frame (runFrame) and each key press or release runs handleKey, both under one lock, so they
 * never overlap. Palette colours are indexes into GameState.colorPalette, rectangles take
 * inclusive corners, and sprites are drawn with their pivot at (x, y). The static initializer
 * makes no lcdui object, so the random, format and clock helpers work without a device.
 */
class Draw extends Canvas implements Runnable {

    /**
     * Set at the start of each paint. Every static drawing helper draws on it, so they are meant
     * to be called from runFrame.
     */
    static Graphics graphics;
    /**
     * Updated by sizeChanged. resetClip and fillScreen cover exactly this area.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * The game key code of the current event: 1..9 digits, 10 star, 11 zero, 12 pound, 13 back,
     * 16..19 left, right, up, down, 20 confirm, 255 none.
     */
    static int keyCode = 255;
    static int frameCount;
    static int blink;
    static int frameCycle;
    static int stepCycle;
    /**
     * Font set for currentFont and the drawText methods (see font).
     */
    static int activeFontSet;
    static BitmapFont textFont, dialogFont, pageFont;
    static BitmapFont numberFont, moneyFont, timerFont, labelFont, highlightFont;
    static StringBuffer textBuffer = new StringBuffer();
    /**
     * The text colour (RGB) that the drawText methods draw in.
     */
    static int textRgb;

    /**
     * Anchor used by drawText. Only setTextStyle sets it, so it is 0 until then, and drawColored
     * treats 0 as TOP|LEFT.
     */
    private static int textAnchor;
    private static final Object lock = new Object();
    private static final Random random = new Random();
    /**
     * Maps a graphic id (as Integer) to its Image. image fills it lazily and nothing empties it,
     * so each id is created once per run.
     */
    private static final Hashtable images = new Hashtable();
    /**
     * Per-slot state of drawTextBox: the text id last shown, its scroll counter, and the
     * frameCount of its last draw.
     */
    private static final int[] boxText = new int[32];
    private static final int[] boxScroll = new int[32];
    private static final int[] boxFrame = new int[32];
    /**
     * The thread that owns the loop. run exits when this no longer refers to itself, so both stop
     * and a later start end an older thread.
     */
    private Thread loop;

    /**
     * Full-screen canvas with system fonts: black ones for the boxes, a white one (labelFont) for
     * the dark label boxes.
     */
    public Draw() {
        // The size is read after full-screen mode is set, so screenWidth and screenHeight cover
        // the whole display.
        setFullScreenMode(true);
        sizeChanged(getWidth(), getHeight());
        Font plain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // One plain black object serves three names, so font sets 0 and 2 draw identically.
        textFont = dialogFont = pageFont = new BitmapFont(plain, 0x000000);
        labelFont = new BitmapFont(plain, 0xFFFFFF);
        numberFont = moneyFont = timerFont = highlightFont
                = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 0x000000);
    }

    /**
     * One game frame; GameScreen2 overrides it.
     */
    void runFrame() {
    }

    /**
     * Handles keyCode; GameScreen2 overrides it. The result is ignored.
     */
    int handleKey() {
        return 0;
    }

    /**
     * Starts the frame loop. Call it after Display.setCurrent; call stop to pause it.
     */
    void start() {
        // Each start makes a new thread. A previous one sees loop changed and leaves after its
        // current sleep.
        loop = new Thread(this);
        loop.start();
    }

    /**
     * Ends the frame loop after its current frame.
     */
    void stop() {
        loop = null;
    }

    /**
     * The frame loop: repaints, waits for the frame, then sleeps 100, 70 or 40 ms for
     * GameState.gameSpeed 0, 1 or 2. Session.state 3 stops the sound and ends the MIDlet.
     */
    public void run() {
        Thread me = Thread.currentThread();
        while (loop == me) {
            repaint();
            // serviceRepaints blocks until paint has run, so frames never queue up and each sleep
            // follows a finished frame.
            serviceRepaints();
            // This check comes right after a frame, so the frame that set state 3 has completed
            // before notifyDestroyed.
            if (Session.state == 3) {
                loop = null;
                SoundPlayer.stop();
                Session.midlet.notifyDestroyed();
                return;
            }
            try {
                // Painting time comes on top of this sleep, so it is the minimum gap between
                // frames.
                Thread.sleep(100 - 30 * GameState.gameSpeed);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        synchronized (lock) {
            // The clip is reset because the system may hand paint a clipped Graphics; without the
            // reset only the damaged area would be redrawn.
            graphics = g;
            resetClip();
            runFrame();
        }
    }

    /**
     * Sends one game code per press; digits are tested before game actions.
     */
    protected void keyPressed(int key) {
        int code = key >= KEY_NUM1 && key <= KEY_NUM9 ? key - KEY_NUM0
                : key == KEY_STAR ? 10 : key == KEY_NUM0 ? 11 : key == KEY_POUND ? 12
                : key == -7 || key == -8 ? 13 : key == -6 ? 20 : 0;
        // Only keys without a direct code reach getGameAction. A key that maps to neither leaves
        // code 0 and is dropped, so a press never sends 0 to handleKey.
        if (code == 0) {
            int a = getGameAction(key);
            code = a == UP ? 18 : a == DOWN ? 19 : a == LEFT ? 16 : a == RIGHT ? 17 : a == FIRE ? 20 : 0;
        }
        if (code != 0) {
            key(code);
        }
    }

    protected void keyReleased(int key) {
        // Every release sends 255, whatever the key was, so handleKey runs once more with no key
        // and releases are never paired with presses.
        key(255);
    }

    private void key(int code) {
        // keyCode is written and handled inside the lock, so a key press cannot change it in the
        // middle of runFrame.
        synchronized (lock) {
            keyCode = code;
            handleKey();
        }
    }

    protected void sizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    /**
     * Uniform in [min, max); min when max <= min.
     */
    static int randomRange(int min, int max) {
        // Example: (-12, -9) gives -12, -11 or -10. An empty or reversed range returns min without
        // using the generator.
        return max <= min ? min : min + random.nextInt(max - min);
    }

    static int randomInt(int n) {
        return randomRange(0, n);
    }

    /**
     * 1 with probability percent/100, else 0.
     */
    static int chance(int percent) {
        // The draw is 0..99, so 0 never hits and 100 or more always hits. For example, 30 hits
        // when the draw is 0..29.
        return randomRange(0, 100) < percent ? 1 : 0;
    }

    /**
     * t[0..2] = hour 0..23, minute, second.
     */
    static void readClock(int[] t) {
        Calendar c = Calendar.getInstance();
        t[0] = c.get(Calendar.HOUR_OF_DAY);
        t[1] = c.get(Calendar.MINUTE);
        t[2] = c.get(Calendar.SECOND);
    }

    /**
     * d[0..2] = year, month 0..11, day of month.
     */
    static void readDate(int[] d) {
        Calendar c = Calendar.getInstance();
        d[0] = c.get(Calendar.YEAR);
        d[1] = c.get(Calendar.MONTH);
        d[2] = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * fmt with its first %d replaced by v.
     */
    static String formatValue(String fmt, int v) {
        int i = fmt.indexOf("%d");
        // Only the first %d is replaced. A text with none comes back unchanged, and any further %d
        // stay for later calls.
        return i < 0 ? fmt : fmt.substring(0, i) + v + fmt.substring(i + 2);
    }

    static String formatText(int textId, int v) {
        return formatValue(Texts.get(textId), v);
    }

    /**
     * Fills the text's three %d left to right.
     */
    static String formatTriple(int textId, int a, int b, int c) {
        // Nesting fills from the left because each call takes the first remaining %d: a fills the
        // first, b the second, c the third.
        return formatValue(formatValue(formatText(textId, a), b), c);
    }

    /**
     * Sine of angle millidegrees, scaled by 65536.
     */
    static int sine(int angle) {
        // The remainder keeps the sign of angle, which sin handles. Example: 90000 gives sin(pi/2)
        // * 65536 = 65536.
        return (int) (Math.sin(angle % 360000 * Math.PI / 180000) * 65536);
    }

    /**
     * Copies preset's colour pairs into a sprite colour set.
     */
    static void applyColors(int[] set, int[] preset) {
        // Only as many entries as both arrays hold are copied; set keeps its own values past the
        // length of preset.
        System.arraycopy(preset, 0, set, 0, Math.min(set.length, preset.length));
    }

    static void setColor(int pal) {
        graphics.setColor(GameState.colorPalette[pal]);
    }

    static void setColorValue(int rgb) {
        graphics.setColor(rgb);
    }

    static void setRgb(int r, int g, int b) {
        graphics.setColor(r, g, b);
    }

    static void setTextColor(int pal) {
        textRgb = GameState.colorPalette[pal];
    }

    /**
     * Text colour plus the anchor of drawText.
     */
    static void setTextStyle(int pal, int anchor) {
        setTextColor(pal);
        textAnchor = anchor;
    }

    static void clearScreen(int pal) {
        fillScreen(GameState.colorPalette[pal]);
    }

    /**
     * Fills the whole screen and leaves the clip reset.
     */
    static void fillScreen(int rgb) {
        // The clip is reset first so the fill covers the whole screen even after a narrowed clip.
        resetClip();
        graphics.setColor(rgb);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    static void fillRect(int x1, int y1, int x2, int y2) {
        // Graphics.fillRect fills width by height pixels, so the +1 makes both corners inclusive:
        // (2,3)-(4,5) fills a 3 by 3 block.
        graphics.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
    }

    static void drawRect(int x1, int y1, int x2, int y2) {
        // Graphics.drawRect outlines width+1 by height+1 pixels, so x2 - x1 already ends the
        // outline on x2.
        graphics.drawRect(x1, y1, x2 - x1, y2 - y1);
    }

    static void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    static void drawHLine(int x1, int x2, int y) {
        graphics.drawLine(x1, y, x2, y);
    }

    static void drawVLine(int x, int y1, int y2) {
        graphics.drawLine(x, y1, x, y2);
    }

    static void fillRoundRect(int x1, int y1, int x2, int y2, int arc) {
        // Follows the same inclusive-corner rule as fillRect and drawRect; arc is used for both
        // arc width and arc height.
        graphics.fillRoundRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1, arc, arc);
    }

    static void drawRoundRect(int x1, int y1, int x2, int y2, int arc) {
        graphics.drawRoundRect(x1, y1, x2 - x1, y2 - y1, arc, arc);
    }

    static void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    static void resetClip() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Resets the clip and sets colour c for the mask drawn next.
     */
    static void prepareMask(int c) {
        resetClip();
        setColor(c);
    }

    /**
     * There is one screen buffer; this only resets the clip.
     */
    static void selectBuffer(int n) {
        resetClip();
    }

    /**
     * The image of graphic id: a transparent image of the sprite's size, made once.
     */
    private static Image image(int id) {
        Integer key = new Integer(id);
        Image img = (Image) images.get(key);
        // Each id is built once as a blank image of its listed size. A zeroed pixel array with
        // alpha processing is fully transparent.
        if (img == null) {
            int w = SpriteSizes.spriteWidth(id);
            int h = SpriteSizes.spriteHeight(id);
            images.put(key, img = Image.createRGBImage(new int[w * h], w, h, true));
        }
        return img;
    }

    static void drawSprite(int x, int y, int id) {
        // Anchor 20 is TOP|LEFT, so the image's top-left lands at (x - pivotX, y - pivotY).
        graphics.drawImage(image(id), x - SpriteSizes.pivotX(id), y - SpriteSizes.spritePivotY(id), 20);
    }

    /**
     * Mirrored about x when flip is not 0.
     */
    static void drawSpriteFlipped(int x, int y, int id, int flip) {
        if (flip == 0) {
            drawSprite(x, y, id);
            return;
        }
        Image img = image(id);
        int w = img.getWidth();
        // The mirrored box is placed as the reflection of the unflipped one about x. Example: w
        // 10, pivotX 3, x 50: unflipped covers 47..56, flipped covers 43..52.
        graphics.drawRegion(img, 0, 0, w, img.getHeight(), Sprite.TRANS_MIRROR,
                x + SpriteSizes.pivotX(id) - w, y - SpriteSizes.spritePivotY(id), 20);
    }

    /**
     * MIDP anchor on the sprite's box; the pivot is ignored.
     */
    static void drawSpriteAnchored(int x, int y, int id, int anchor) {
        // drawImage refuses anchor 0, so it is swapped for TOP|LEFT; other values go to drawImage
        // unchanged.
        graphics.drawImage(image(id), x, y, anchor == 0 ? 20 : anchor);
    }

    /**
     * Like drawSprite, with each pixel whose RGB equals pairs[2k] changed to pairs[2k+1], alpha
     * kept; null draws it unchanged.
     */
    static void drawSpritePalette(int x, int y, int id, int[] pairs) {
        if (pairs == null) {
            drawSprite(x, y, id);
            return;
        }
        Image img = image(id);
        int w = img.getWidth();
        int h = img.getHeight();
        int[] px = new int[w * h];
        // A fresh pixel copy is made on every call, so the cached image is never recoloured. The
        // cost is width × height × pairs per draw.
        img.getRGB(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            for (int k = 0; k + 1 < pairs.length; k += 2) {
                // Only the RGB bits are compared. The first matching pair wins and the break stops
                // chains, so pairs {A,B,B,C} turn A into B, not C. An odd last entry has no
                // partner and is skipped.
                if (((px[i] ^ pairs[k]) & 0xFFFFFF) == 0) {
                    px[i] = px[i] & 0xFF000000 | pairs[k + 1] & 0xFFFFFF;
                    break;
                }
            }
        }
        graphics.drawRGB(px, 0, w, x - SpriteSizes.pivotX(id), y - SpriteSizes.spritePivotY(id), w, h, true);
    }

    /**
     * Draws the top reveal pixel rows of image id, placed by anchor; true once all rows show.
     */
    static boolean drawImageReveal(int x, int y, int id, int reveal, int anchor) {
        Image img = image(id);
        int w = img.getWidth();
        int h = img.getHeight();
        // The anchor is applied by hand because the clip must sit at the image's real top-left.
        x -= (anchor & Graphics.HCENTER) != 0 ? w / 2 : (anchor & Graphics.RIGHT) != 0 ? w : 0;
        y -= (anchor & Graphics.VCENTER) != 0 ? h / 2 : (anchor & Graphics.BOTTOM) != 0 ? h : 0;
        // The clip height is reveal, so 0 shows nothing and any value at or past the height shows
        // everything. Any clip the caller set is gone afterwards.
        setClip(x, y, w, reveal);
        graphics.drawImage(img, x, y, 20);
        resetClip();
        // Example: with height 40, reveal 40 returns true and reveal 39 returns false.
        return reveal >= h;
    }

    /**
     * The font of activeFontSet.
     */
    static BitmapFont currentFont() {
        return font(activeFontSet);
    }

    /**
     * The font of font set n: 2 (GameState.menuFontSet) dialogFont, 1 (GameState.normalFontSet, the
     * soft-key labels' set) labelFont, any other textFont.
     */
    static BitmapFont font(int n) {
        return n == 2 ? dialogFont : n == 1 ? labelFont : textFont;
    }

    /**
     * Draws s with the anchor of the last setTextStyle.
     */
    static void drawText(int x, int y, String s) {
        drawTextAnchored(x, y, s, textAnchor);
    }

    static void drawTextAnchored(int x, int y, String s, int anchor) {
        currentFont().drawColored(graphics, s, x, y, 0, s.length(), anchor, textRgb);
    }

    static void drawTextId(int x, int y, int textId, int anchor) {
        drawTextAnchored(x, y, Texts.get(textId), anchor);
    }

    /**
     * One line of text in font set font, top-left at (x, y), clipped to [x, x+w). A wider text
     * waits 10 frames, scrolls 1 px per frame to its end, holds 20 frames and starts again; slot
     * keeps its place.
     * Returns the pixels still hidden to the right, 0 when all is shown. The clip is reset after.
     */
    static int drawTextBox(int x, int y, int w, int textId, int font, int slot) {
        String s = Texts.get(textId);
        // over is how far the text runs past w. When it is 0 or less the text fits, shift stays 0
        // and the method returns 0.
        int over = font(font).stringWidth(s) - w;
        // Slots wrap at 32. Two boxes sharing a slot with different texts restart each other's
        // scroll on every call.
        slot &= 31;
        if (boxText[slot] != textId) {
            boxText[slot] = textId;
            boxScroll[slot] = 0;
        } else if (boxFrame[slot] != frameCount && ++boxScroll[slot] > over + 30) {
            boxScroll[slot] = 0;
        }
        boxFrame[slot] = frameCount;
        // Trace with over 30: scroll 0..10 gives shift 0, and scroll 40 reaches shift 30 and holds
        // it. When the counter passes 60 (over + 30) it restarts at 0, giving a 10-frame wait and
        // a 20-frame hold.
        int shift = Math.max(0, Math.min(over, boxScroll[slot] - 10));
        // The clip spans the full screen height, so only the left and right edges cut the text.
        setClip(x, 0, w, screenHeight);
        font(font).drawColored(graphics, s, x - shift, y, 0, s.length(), 20, textRgb);
        resetClip();
        return over > shift ? over - shift : 0;
    }

    /**
     * Draws the text top-left in the caller's clip, then resets the clip.
     */
    static void drawTextClipped(int x, int y, int textId, int font) {
        drawTextAnchored(x, y, Texts.get(textId), 20);
        resetClip();
    }
}
