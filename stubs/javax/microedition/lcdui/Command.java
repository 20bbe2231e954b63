/* Project stand-in for the MIDP 2 javax.microedition.lcdui.Command, built on Android. */
package javax.microedition.lcdui;

/**
 * A command of a screen, shown on Android as a button with its label.
 */
public class Command {

    public static final int CANCEL = 3;
    public static final int OK = 4;

    final String label;
    final int commandType;
    final int priority;

    /**
     * Nothing is checked; MIDP throws NullPointerException for a null label and
     * IllegalArgumentException for an unknown commandType.
     */
    public Command(String label, int commandType, int priority) {
        this.label = label;
        this.commandType = commandType;
        this.priority = priority;
    }
}
