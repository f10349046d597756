/**
 * Engine settings.
 */
class Settings {

    /**
     * True means sound is suspended (set by the MIDlet's pause), despite the name.
     */
    static boolean soundEnabled;
}
