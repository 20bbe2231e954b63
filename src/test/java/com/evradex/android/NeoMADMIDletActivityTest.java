/*
 * Drives the MIDlet activity under Robolectric with a small MIDlet whose callbacks append to the
 * shared calls list, then checks that list, screen pixels and finishing. Before each test,
 * reflection puts TestMIDlet's name into the activity's static jadProperties, and it is cleared
 * afterwards. Phone, built around BubbleBeatMIDletActivity, holds the controller and activity and
 * drives them with pump, key and tap.
 */
package com.evradex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.evradex.MidpTestRunner;
import com.evradex.mad.MADlet;
import com.solnebex.bubblebeat.BubbleBeatMIDletActivity;
import com.solnebex.bubblebeat.Phone;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The activity hosts a small MIDlet built like the game's (a MADlet whose MADCanvas ticks every
 * 100 ms), named to the activity in place of jad.properties' game.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = Phone.SCREEN, shadows = Phone.ShadowScreen.class)
public class NeoMADMIDletActivityTest {

    /**
     * A Vector, whose methods synchronize, so entries added from the activity's threads and the
     * test thread land in one order. It is static because the activity creates TestMIDlet itself
     * and the MIDlet has no reference to the test.
     */
    static final List<Object> calls = new Vector<Object>();

    private Field jad;

    @Before
    public void nameTheTestMIDlet() throws Exception {
        calls.clear();
        Properties p = new Properties();
        p.setProperty("midlet", TestMIDlet.class.getName());
        p.setProperty("package", "com.solnebex.bubblebeat");
        // jadProperties is a static field of the activity, so the value set here is seen by every
        // activity built during the test and must be reset in forgetIt.
        jad = NeoMADMIDletActivity.class.getDeclaredField("jadProperties");
        jad.setAccessible(true);
        jad.set(null, p);
    }

    @After
    public void forgetIt() throws Exception {
        jad.set(null, null);
    }

    /**
     * The MIDlet is built and started, its canvas painted on the screen; Android's pause and
     * resume reach it in MIDP's order; notifyDestroyed ends the activity.
     */
    @Test
    public void startsPaintsPausesResumesAndEnds() {
        Phone phone = new Phone().start().pump(1000);
        assertEquals(Arrays.asList("showNotify", "startApp"), calls);
        // TestMADlet fills the whole canvas with 0x00FF00, which reads back opaque as 0xFF00FF00,
        // so any point inside the canvas shows whether the first paint happened.
        assertEquals(0xFF00FF00, phone.screen().getPixel(160, 235));

        // Each step is followed by a pump before the check, so the activity's posted work has run.
        phone.controller.pause();
        phone.pump(300);
        phone.controller.resume();
        phone.pump(300);
        // Pausing gives hideNotify before pauseApp, and resuming gives showNotify before startApp.
        assertEquals(Arrays.asList("showNotify", "startApp", "hideNotify", "pauseApp", "showNotify", "startApp"), calls);

        // Finishing is checked straight after notifyDestroyed, with no pump in between.
        phone.activity.getMIDlet().notifyDestroyed();
        assertTrue(phone.activity.isFinishing());
        phone.stop();
    }

    /**
     * Paused and resumed while the start thread waits for the layout, the activity builds one
     * MIDlet and starts it only once resumed again.
     */
    @Test
    public void aMIDletBuiltWhilePausedStartsOnceAtTheNextResume() {
        Phone phone = new Phone();
        // Built by hand instead of with Phone.start, so the window gains focus before the pause,
        // resume, pause sequence.
        phone.controller = Robolectric.buildActivity(BubbleBeatMIDletActivity.class).create().start().resume();
        phone.activity = phone.controller.get();
        phone.activity.onWindowFocusChanged(true);
        // The final visible() leaves the activity paused but shown while the start thread is still
        // waiting.
        phone.controller.pause().resume().pause().visible();
        phone.pump(1500);
        // Only showNotify: startApp waits until the activity is resumed again.
        assertEquals(Arrays.asList("showNotify"), calls);
        phone.controller.resume();
        phone.pump(300);
        // The real resume adds a second showNotify and then a single startApp.
        assertEquals(Arrays.asList("showNotify", "showNotify", "startApp"), calls);
        phone.stop();
    }

    /** A package that asks for no permissions at all starts and ends. */
    @Test
    public void aPackageWithoutPermissionsStartsAndEnds() {
        // PackageManager reports a package that requests no permissions with a null
        // requestedPermissions, so the package info is edited to that.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.solnebex.bubblebeat").requestedPermissions = null;
        Phone phone = new Phone().start().pump(1000);
        assertEquals(Arrays.asList("showNotify", "startApp"), calls);
        phone.stop();
    }

    /**
     * Android keys reach the MADlet as the game's codes: arrows -1..-4, centre -5, back -9, the
     * soft keys -6 and -7 (Menu is the left one), digits as themselves; a tap as its point.
     */
    @Test
    public void keysAndTouchesReachTheMADletAsGameCodes() {
        Phone phone = new Phone().start().pump(500);
        // Drops the start-up callbacks so only key and pointer events are compared.
        calls.clear();
        // KEYCODE_5 is passed as its number (Android's keycode 12); the MADlet sees 53, the
        // character code of '5'. SOFT_LEFT and MENU both arrive as -6.
        String[] keys = { "DPAD_UP", "DPAD_DOWN", "DPAD_LEFT", "DPAD_RIGHT", "DPAD_CENTER", "BACK", "SOFT_LEFT",
                "MENU", "SOFT_RIGHT", String.valueOf(KeyEvent.KEYCODE_5) };
        for (int i = 0; i < keys.length; i++) {
            phone.key(keys[i]);
        }
        phone.tap(100, 200);
        // keyReleased is not logged, so each key adds one entry, and the tap adds a press and then
        // a release at the same point.
        assertEquals(Arrays.<Object>asList(-1, -2, -3, -4, -5, -9, -6, -6, -7, 53, "pressed 100,200", "released 100,200"),
                calls);
        phone.stop();
    }

    /**
     * Public and static so it can be created from the class name the test puts in jadProperties.
     */
    public static class TestMIDlet extends MIDlet {

        private final TestMADlet madlet = new TestMADlet(this);

        protected void startApp() {
            calls.add("startApp");
            // startApp starts the canvas timer and pauseApp and destroyApp stop it, so it never
            // runs while the MIDlet is paused or gone.
            MADlet.canvas.startTimer(100, 1);
        }

        protected void pauseApp() {
            calls.add("pauseApp");
            MADlet.canvas.stopTimer();
        }

        protected void destroyApp(boolean unconditional) {
            MADlet.canvas.stopTimer();
        }
    }

    /**
     * Logs only the callbacks the tests check; the others are left empty.
     */
    static class TestMADlet extends MADlet {

        TestMADlet(MIDlet midlet) {
            super(midlet);
        }

        public void onTimerTick() {
        }

        public void paint(Graphics g) {
            g.setColor(0x00FF00);
            // Uses the canvas's own size, so the fill covers whatever area the activity gives the
            // canvas.
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        }

        public void hideNotify() {
            calls.add("hideNotify");
        }

        public void showNotify() {
            calls.add("showNotify");
        }

        public void keyPressed(int keyCode) {
            calls.add(keyCode);
        }

        public void keyReleased(int keyCode) {
        }

        public void pointerDragged(int x, int y) {
        }

        public void pointerPressed(int x, int y) {
            calls.add("pressed " + x + "," + y);
        }

        public void pointerReleased(int x, int y) {
            calls.add("released " + x + "," + y);
        }
    }
}
