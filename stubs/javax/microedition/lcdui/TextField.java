/* Project stand-in for the MIDP 2 javax.microedition.lcdui.TextField, built on Android. */
package javax.microedition.lcdui;

/**
 * Only the input constraints, which TextBox uses too.
 */
public class TextField {

    public static final int ANY = 0;
    public static final int NUMERIC = 2;
    public static final int PASSWORD = 0x10000;

    private TextField() {
    }
}
