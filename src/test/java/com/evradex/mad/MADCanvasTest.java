/*
 * Checks that MADCanvas keeps asking for repaints while a video covers a band of the canvas. It
 * points NeoMADMIDletActivity's static jadProperties at TestMIDlet, starts a Phone, and sets a
 * video 100 wide and as tall as the canvas. It then counts the Canvas paintsAsked field across 500
 * ms of pumping. The statics are restored before the assertion.
 */
package com.evradex.mad;

import static org.junit.Assert.assertTrue;

import com.evradex.MidpTestRunner;
import com.evradex.android.NeoMADMIDletActivity;
import com.evradex.android.NeoMADMIDletActivityTest;
import com.solnebex.bubblebeat.Phone;

import java.lang.reflect.Field;
import java.util.Properties;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** MADCanvas' timer with a MIDlet built like the game's, NeoMADMIDletActivityTest's. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = Phone.SCREEN, shadows = Phone.ShadowScreen.class)
public class MADCanvasTest {

    /** A video on the left, the canvas' full height: each tick still repaints the band right of it. */
    @Test
    public void ticksRepaintTheBandRightOfTheVideo() throws Exception {
        // jadProperties is static, so it is set with a null target and reset to null afterwards
        // for later tests.
        Field jad = NeoMADMIDletActivity.class.getDeclaredField("jadProperties");
        jad.setAccessible(true);
        Properties p = new Properties();
        p.setProperty("midlet", NeoMADMIDletActivityTest.TestMIDlet.class.getName());
        p.setProperty("package", "com.solnebex.bubblebeat");
        jad.set(null, p);
        Phone phone = new Phone().start().pump(500);
        MADCanvas.videoWidth = 100;
        MADCanvas.videoHeight = MADlet.canvas.getHeight();
        int asked = (Integer) Phone.field(Canvas.class, MADlet.canvas, "paintsAsked");
        phone.pump(500);
        int now = (Integer) Phone.field(Canvas.class, MADlet.canvas, "paintsAsked");
        // The statics are restored before assertTrue, so a failure does not leave a video band for
        // the next test.
        MADCanvas.videoWidth = MADCanvas.videoHeight = 0;
        jad.set(null, null);
        phone.stop();
        // More than one repaint within 500 ms shows the ticks are not suppressed by the video.
        assertTrue(now > asked + 1);
    }
}
