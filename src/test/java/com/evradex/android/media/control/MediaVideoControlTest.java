/*
 * Checks that a MIDP VideoControl places and shows the device's video inside the game activity's
 * VideoLayout. The shadowed MediaPlayer always reports a 320x240 frame. The test builds the
 * activity and fires surfaceCreated on the layout's fake surface holder. It then creates a player
 * from 16 zero bytes, asks for direct video on a Canvas, and sets location, size and visibility
 * before start. Finally it reads the layout's margins, size and visibility, and the surface holder
 * given to the first MediaPlayer.
 */
package com.evradex.android.media.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;

import com.evradex.MidpTestRunner;
import com.evradex.android.media.VideoLayout;
import com.evradex.mad.MADMediaTest;
import com.solnebex.bubblebeat.BubbleBeatMIDletActivity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** A MIDlet's video over its Canvas, in the activity's VideoLayout. */
@RunWith(MidpTestRunner.class)
@Config(shadows = MediaVideoControlTest.VideoDevice.class)
public class MediaVideoControlTest {

    /** The device decodes a 320x240 video. */
    @Implements(android.media.MediaPlayer.class)
    public static class VideoDevice extends ShadowMediaPlayer {
        /**
         * Together with the height of 240 this gives a 4:3 frame, which the fit arithmetic in the
         * test depends on.
         */
        @Implementation
        protected int getVideoWidth() {
            return 320;
        }

        @Implementation
        protected int getVideoHeight() {
            return 240;
        }
    }

    @Test
    public void initDisplayModeThenStartPlacesAndShowsTheVideoLayout() throws Exception {
        // Every source becomes a 5000 ms clip, so the 16 zero bytes can be prepared like real
        // media.
        MADMediaTest.device(5000);
        List<android.media.MediaPlayer> devices = new ArrayList<>();
        // Records each MediaPlayer as it is built, so devices.get(0) is the first one the bridge
        // creates.
        ShadowMediaPlayer.setCreateListener((device, shadow) -> devices.add(device));
        BubbleBeatMIDletActivity activity = Robolectric.buildActivity(BubbleBeatMIDletActivity.class).create().start().resume().visible().get();
        // The MIDP side looks up the activity here, so this must be set before any player is
        // created.
        MIDlet.DEFAULT_ACTIVITY = activity;
        shadowOf(Looper.getMainLooper()).idle();
        VideoLayout layout = activity.getVideoLayout();
        // The window shows the video surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(layout.surfaceView).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks does not disturb the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }

        Player player = Manager.createPlayer(new ByteArrayInputStream(new byte[16]), "video/mp4");
        player.realize();
        VideoControl video = (VideoControl) player.getControl("VideoControl");
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        assertSame(canvas, video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas));
        video.setDisplayLocation(10, 20);
        video.setDisplaySize(160, 120);
        video.setVisible(true);
        player.start();

        // 320x240 fitted into 160x120 at (10,20): 158x119, centred.
        assertEquals(View.VISIBLE, layout.surfaceView.getVisibility());
        LinearLayout.LayoutParams placed = layout.surfaceViewParams;
        // The left margin is 10 + (160 - 158) / 2 = 11, and the top margin is 20 + (120 - 119) / 2
        // = 20 in integer division.
        assertEquals(11, placed.leftMargin);
        assertEquals(20, placed.topMargin);
        assertEquals(158, placed.width);
        assertEquals(119, placed.height);
        // The first player shows its picture on the view.
        assertSame(holder, ReflectionHelpers.getField(devices.get(0), "mSurfaceHolder"));

        // Hiding gives GONE rather than INVISIBLE, so the view takes no room in the layout.
        video.setVisible(false);
        assertEquals(View.GONE, layout.surfaceView.getVisibility());
    }
}
