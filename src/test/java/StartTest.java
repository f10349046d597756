import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/**
 * The game starts from its MIDlet and reaches the title menu by key presses.
 */
public class StartTest {

    @Test
    public void bootsThroughLogosAndSoundQuestionToTitleMenu() {
        Phone.boot();
        assertEquals(0, GameState.musicFlag);
        for (int i = 0; i < 40 && GameState.musicFlag == 0; i++) {

            Phone.press(Canvas.KEY_NUM5);
        }
        assertEquals(1, GameState.musicFlag);
    }
}
