/* Project stand-in for the MIDP 2 javax.microedition.midlet.MIDlet, built on Android. */
package javax.microedition.midlet;

import android.app.Activity;
import android.view.Menu;

import com.evradex.android.lcdui.Toolkit;

import java.util.Properties;

/**
 * The MIDlet runs inside the Android activity that built it. The activity sets the statics before
 * it builds the MIDlet, and the MIDlet being built becomes DEFAULT_MIDLET.
 */
public abstract class MIDlet {

    public static Activity DEFAULT_ACTIVITY;
    public static Toolkit DEFAULT_TOOLKIT;
    public static Properties DEFAULT_APPLICATION_PROPERTIES;
    public static MIDlet DEFAULT_MIDLET;

    private final Activity activity;
    private Menu menu;

    protected MIDlet() {
        // Nothing checks who builds the MIDlet, where MIDP throws SecurityException unless the
        // application management software does.
        activity = DEFAULT_ACTIVITY;
        DEFAULT_MIDLET = this;
    }

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    public Activity getActivity() {
        return activity;
    }

    /**
     * The activity's options menu, kept for the MIDlet.
     */
    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void doStartApp() {
        startApp();
    }

    public void doPauseApp() {
        pauseApp();
    }

    public void doDestroyApp(boolean unconditional) {
        destroyApp(unconditional);
    }

    /**
     * The MIDlet has ended: its activity finishes.
     */
    public void notifyDestroyed() {
        activity.finish();
    }
}
