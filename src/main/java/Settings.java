/**
 * Engine settings.
 */
class Settings {

    /**
     * True while sound is suspended (set by the MIDlet's pause).
     */
    static boolean soundSuspended;
}
