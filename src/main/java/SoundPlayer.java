/*
 * Plays at most one sound at a time, tracked by the static current and playing references. load
 * builds a Player for a slot from a MIDI byte array made in memory. The game sets current, mode
 * and loopCount, and play, called every frame, starts the sound once and closes whatever played
 * before. stop closes both and clears them; exit and destroy use it.
 */
import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One game sound. Sounds 787..810 are short MIDI tunes made in code. runFrame sets current,
 * mode 0 and loopCount, then calls play every frame. Any media failure (no audio
 * device) is swallowed, so the game never stops for sound.
 */
class SoundPlayer {

    static SoundPlayer current;
    /**
     * 0 start requested, 1 playing, 2 stopped by suspend.
     */
    static int mode;
    /**
     * 200 for music 787..790, 1 otherwise.
     */
    static int loopCount;

    private static SoundPlayer playing;
    private final Player player;

    private SoundPlayer(Player player) {
        this.player = player;
    }

    /**
     * A player for sound slot 787..810, or null.
     */
    static SoundPlayer load(int slot) {
        // Other slots have no sound and return null, which play treats as nothing to play.
        if (slot < 787 || slot > 810) {
            return null;
        }
        // A format-0 MIDI file: one track with one note (60 + slot - 787) and end of track.
        byte note = (byte) (slot - 727);
        byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                'M', 'T', 'r', 'k', 0, 0, 0, 12, 0, (byte) 0x90, note, 100, 96, (byte) 0x80, note, 64, 0, (byte) 0xFF, 47, 0};
        try {
            return new SoundPlayer(Manager.createPlayer(new ByteArrayInputStream(midi), "audio/midi"));
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Starts current once, when mode is 0 and sound is not suspended; stops the sound before it.
     */
    static void play() {
        if (mode != 0 || current == null || Settings.soundSuspended) {
            return;
        }
        // mode becomes 1 before starting, so a failed start is not retried every frame.
        mode = 1;
        close(playing);
        playing = current;
        try {
            // setLoopCount must come before start; 200 repeats a music tune and 1 plays it once.
            current.player.setLoopCount(loopCount);
            current.player.start();
        } catch (Throwable t) {
        }
    }

    /**
     * Stops and frees the sound.
     */
    static void stop() {
        close(playing);
        close(current);
        playing = current = null;
    }

    private static void close(SoundPlayer s) {
        if (s != null) {
            try {
                s.player.close();
            } catch (Throwable t) {
            }
        }
    }
}
