/* Project stand-in for the MIDP 2 javax.microedition.lcdui.Displayable, built on Android. */
package javax.microedition.lcdui;

import com.evradex.android.NeoMADMIDletActivity;

/**
 * A screen of the MIDlet. Every screen fills the activity's CanvasView area, so its size is the
 * CanvasView's.
 */
public abstract class Displayable {

    Displayable() {
    }

    public int getWidth() {
        return NeoMADMIDletActivity.DEFAULT_ACTIVITY.canvasView.getWidth();
    }

    public int getHeight() {
        return NeoMADMIDletActivity.DEFAULT_ACTIVITY.canvasView.getHeight();
    }

    /**
     * In MIDP only Canvas has showNotify and hideNotify; here every screen has them, doing
     * nothing.
     */
    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    public void doShowNotify() {
        showNotify();
    }

    public void doHideNotify() {
        hideNotify();
    }
}
