/**
 * Engine settings.
 */
class Settings {

    /**
     * True means sound is suspended (pause or hidden canvas), despite the name.
     */
    static boolean soundEnabled;
}
