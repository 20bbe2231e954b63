/* Project stand-in for the MIDP 2 javax.microedition.lcdui.CommandListener, built on Android. */
package javax.microedition.lcdui;

public interface CommandListener {

    void commandAction(Command c, Displayable d);
}
