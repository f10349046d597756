/**
 * The running MIDlet and the exit request.
 */
class Session {

    /**
     * Set by GameMIDlet.startApp; Draw.run calls notifyDestroyed on it at exit.
     */
    static javax.microedition.midlet.MIDlet midlet;
    /**
     * 3 asks the frame loop to end the program.
     */
    static volatile int state;
}
