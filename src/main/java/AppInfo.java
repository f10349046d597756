/**
 * Text shown on the about page between texts 875 and 876.
 */
class AppInfo {

    /**
     * Set once by GameMIDlet.startApp from MIDlet-Version; empty when that property is absent.
     */
    static String versionText = "";
}
