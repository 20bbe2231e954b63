/* Project stand-in for the MIDP 2 javax.microedition.lcdui.Display, built on Android. */
package javax.microedition.lcdui;

import com.evradex.android.NeoMADMIDletActivity;

import java.util.WeakHashMap;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's display is the host activity: a Canvas is shown by its CanvasView, a TextBox by a
 * plain Android view of its own.
 */
public class Display {

    private static final WeakHashMap<MIDlet, Display> displays = new WeakHashMap<MIDlet, Display>();

    private Displayable current;

    private Display() {
    }

    /**
     * A null midlet gets a Display of its own here, since WeakHashMap takes a null key, where MIDP
     * throws NullPointerException.
     */
    public static Display getDisplay(MIDlet midlet) {
        synchronized (displays) {
            Display display = displays.get(midlet);
            if (display == null) {
                display = new Display();
                displays.put(midlet, display);
            }
            return display;
        }
    }

    public Displayable getCurrent() {
        return current;
    }

    /**
     * The old screen is told it is hidden and the new one that it is shown; a new Canvas is then
     * asked to paint. A null or already current screen changes nothing.
     */
    public void setCurrent(Displayable next) {
        if (next == null || next == current) {
            return;
        }
        Displayable old = current;
        current = next;
        if (old != null) {
            old.doHideNotify();
        }

        NeoMADMIDletActivity activity = NeoMADMIDletActivity.DEFAULT_ACTIVITY;
        // Any screen other than a Canvas or TextBox fails the cast below with ClassCastException,
        // where MIDP also shows Form, List and Alert.
        if (next instanceof Canvas) {
            activity.canvasView.setMIDPCanvas((Canvas) next);
            activity.setCurrentView(activity.canvasView);
        } else {
            ((TextBox) next).show(activity);
        }

        next.doShowNotify();
        if (next instanceof Canvas) {
            ((Canvas) next).repaint();
        }
    }
}
