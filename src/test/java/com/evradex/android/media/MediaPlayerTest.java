/*
 * Exercises the MIDP Player that Manager returns, with Robolectric's ShadowMediaPlayer as the
 * Android player. setUp hands CLIP_MS to MADMediaTest.device, records each Android player as it is
 * created, and sets MIDlet's default activity, whose files directory holds the temporary copies of
 * streamed media. Time passes only when a test idles the main looper, so state, media time and
 * listener events are checked at known points.
 */
package com.evradex.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evradex.MidpTestRunner;
import com.evradex.mad.MADMediaTest;
import com.solnebex.bubblebeat.BubbleBeatMIDletActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A MIDlet's Player from Manager, played by the bridge through ShadowMediaPlayer as the device. */
@RunWith(MidpTestRunner.class)
public class MediaPlayerTest {

    /**
     * Clip length in milliseconds; MIDP reports times in microseconds, hence the factor of 1000 in
     * the checks.
     */
    static final int CLIP_MS = 5000;

    /**
     * Filled by the create listener in creation order, so devices.get(0) is the first player's
     * Android side.
     */
    private final List<android.media.MediaPlayer> devices = new ArrayList<>();

    @Before
    public void setUp() {
        MADMediaTest.device(CLIP_MS);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> devices.add(player));
        // DEFAULT_ACTIVITY is static, and each test replaces it with a newly created activity.
        MIDlet.DEFAULT_ACTIVITY = Robolectric.buildActivity(BubbleBeatMIDletActivity.class).create().get();
    }

    private static Player player(String type) throws Exception {
        // Only the four-byte MIDI header tag is supplied; the clip length comes from CLIP_MS, not
        // from the data.
        return Manager.createPlayer(new ByteArrayInputStream("MThd".getBytes()), type);
    }

    private static void play(int ms) {
        // Moves the main looper's clock forward by ms and runs the posted callbacks that fall due,
        // completion included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void listenersHearStartedStoppedEndOfMediaAndClosed() throws Exception {
        Player player = player("audio/midi");
        List<String> events = new ArrayList<>();
        player.addPlayerListener((p, event, data) -> {
            assertSame(player, p);
            events.add(event);
        });
        player.start();
        assertEquals(Player.STARTED, player.getState());
        // 5000 ms gives a duration of 5,000,000 µs.
        assertEquals(CLIP_MS * 1000L, player.getDuration());
        play(1000);
        player.stop();
        assertEquals(Player.PREFETCHED, player.getState());
        // One second played gives 1,000,000 µs; stop keeps that position and returns the player to
        // PREFETCHED.
        assertEquals(1000000L, player.getMediaTime());
        player.start();
        // Restarted at 1 s, five more seconds pass the 4 s left, so the clip ends: endOfMedia is
        // sent and the state returns to PREFETCHED with no stopped event.
        play(CLIP_MS);
        assertEquals(Player.PREFETCHED, player.getState());
        assertFalse(devices.get(0).isPlaying());

        // The stream was copied to exactly one file in the activity's files directory, and close
        // deletes it.
        File[] temp = MIDlet.DEFAULT_ACTIVITY.getFilesDir().listFiles();
        assertEquals(1, temp.length);
        player.close();
        assertEquals(Player.CLOSED, player.getState());
        assertFalse(temp[0].exists());
        assertEquals(Arrays.asList("started", "stopped", "started", "endOfMedia", "closed"), events);
    }

    @Test
    public void aClipLoopedThreeTimesPlaysThreeTimesThenIsPrefetchedWithoutStopping() throws Exception {
        Player player = player("audio/midi");
        List<String> events = new ArrayList<>();
        player.addPlayerListener((p, event, data) -> events.add(event));
        // A loop count of 3 plays the clip three times, with each pass announced as started. At 11
        // s the third pass (10 to 15 s) is still playing, and by 21 s it has ended.
        player.setLoopCount(3);
        player.start();
        play(CLIP_MS * 2 + 1000);
        assertEquals(Player.STARTED, player.getState());
        play(CLIP_MS * 2);
        assertEquals(Player.PREFETCHED, player.getState());
        assertEquals(Arrays.asList("started", "started", "started", "endOfMedia"), events);
    }

    @Test
    public void volumeControlsSetLevelAndMuteOnTheDevice() throws Exception {
        Player player = player("audio/mpeg");
        player.realize();
        ShadowMediaPlayer device = shadowOf(devices.get(0));
        VolumeControl volume = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");
        // Levels 0 to 100 map to Android's 0 to 1 volume on both channels, so 75 gives 0.75.
        volume.setLevel(75);
        assertEquals(0.75f, device.getLeftVolume(), 0);
        assertEquals(0.75f, device.getRightVolume(), 0);
        // Mute sets the device volume to 0 but keeps the level, which unmute restores.
        volume.setMute(true);
        assertEquals(0f, device.getLeftVolume(), 0);
        volume.setMute(false);
        assertEquals(0.75f, device.getRightVolume(), 0);

        // The bridge's other volume control, made by a MIDlet straight on an Android player.
        MediaVolumeControl direct = new MediaVolumeControl(devices.get(0));
        direct.setMute(true);
        assertEquals(0f, device.getLeftVolume(), 0);
        direct.setMute(false);
        assertEquals(0.5f, device.getLeftVolume(), 0);
        direct.setLevel(20);
        assertEquals(0.2f, device.getRightVolume(), 0);
    }

    @Test
    public void aStreamThatComesInPartsIsCopiedWhole() throws Exception {
        // SequenceInputStream yields "MT" on one read and "hd" on a later one, so the copy must
        // keep reading until end of stream.
        Player player = Manager.createPlayer(new SequenceInputStream(new ByteArrayInputStream("MT".getBytes()),
                new ByteArrayInputStream("hd".getBytes())), "audio/midi");
        player.realize();
        File temp = MIDlet.DEFAULT_ACTIVITY.getFilesDir().listFiles()[0];
        assertEquals("MThd", new String(Files.readAllBytes(temp.toPath())));
    }

    @Test
    public void aListenerMayRemoveItselfWhenItHearsAnEvent() throws Exception {
        Player player = player("audio/midi");
        List<String> events = new ArrayList<>();
        player.addPlayerListener(new PlayerListener() {
            public void playerUpdate(Player p, String event, Object data) {
                // Removing itself during dispatch leaves delivery to the other listener intact,
                // and that listener still hears both events.
                p.removePlayerListener(this);
            }
        });
        player.addPlayerListener((p, event, data) -> events.add(event));
        player.start();
        player.stop();
        assertEquals(Arrays.asList("started", "stopped"), events);
    }

    @Test
    public void stopBeforeRealizeAndDeallocateWhilePlayingLeaveThePlayerStartable() throws Exception {
        Player player = player("audio/midi");
        // Stopping an unrealized player does nothing, and it stays UNREALIZED.
        player.stop();
        assertEquals(Player.UNREALIZED, player.getState());
        player.start();
        play(1000);
        // Deallocating a playing player stops it and drops it to REALIZED but keeps the position,
        // so after another second of play the media time is 2,000,000 µs.
        player.deallocate();
        assertEquals(Player.REALIZED, player.getState());
        player.start();
        assertTrue(devices.get(0).isPlaying());
        play(1000);
        assertEquals(2000000L, player.getMediaTime());
    }

    @Test
    public void aLocalFileUrlPlaysWhenStartedButNotOnceStoppedWhilePreparing() throws Exception {
        // Built from a path instead of a stream.
        MediaPlayer player = new MediaPlayer(MIDlet.DEFAULT_ACTIVITY.getFilesDir() + "/song.mid");
        player.start();
        MediaPlayer stopped = new MediaPlayer(MIDlet.DEFAULT_ACTIVITY.getFilesDir() + "/other.mid");
        stopped.start();
        // Stopped before its device has prepared; after 100 ms the first player plays, but this
        // one stays PREFETCHED and silent.
        stopped.stop();
        play(100);
        assertTrue(devices.get(0).isPlaying());
        assertEquals(Player.PREFETCHED, stopped.getState());
        assertFalse(devices.get(1).isPlaying());
    }

    @Test
    public void aLevelSetWhileMutedIsHeardOnlyOnUnmute() throws Exception {
        Player player = player("audio/mpeg");
        player.realize();
        ShadowMediaPlayer device = shadowOf(devices.get(0));
        // The short control name is accepted as well as the full one. Both controls must hold back
        // a level set while muted until unmute.
        for (VolumeControl volume : new VolumeControl[] {(VolumeControl) player.getControl("VolumeControl"),
                new MediaVolumeControl(devices.get(0))}) {
            volume.setMute(true);
            volume.setLevel(80);
            assertEquals(0f, device.getLeftVolume(), 0);
            volume.setMute(false);
            assertEquals(0.8f, device.getRightVolume(), 0);
        }
    }
}
