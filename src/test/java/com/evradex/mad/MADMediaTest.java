/*
 * Drives one game track through MADMedia while Robolectric's ShadowMediaPlayer acts as the device.
 * setUp makes every source a SONG_MS clip, records each MediaPlayer as it is created, and sets the
 * activity before any media is added. play advances the main looper clock, so playback position
 * and completion follow simulated time. The tests check state codes, the temp MIDI file, position
 * across pause, stop and loops, and volume.
 */
package com.evradex.mad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.evradex.MidpTestRunner;
import com.solnebex.bubblebeat.BubbleBeatMIDletActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The game's music (data.res track 102, the menu MIDI) through MADMedia, with ShadowMediaPlayer as the device. */
@RunWith(MidpTestRunner.class)
public class MADMediaTest {

    /**
     * Clip length in ms that the shadow gives every source, so a single play ends after 10000 ms.
     */
    static final int SONG_MS = 10000;

    private BubbleBeatMIDletActivity activity;
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Makes ShadowMediaPlayer play whatever the bridge hands it (a temp file under getFilesDir())
     * as a clip of the given length. Phone (or any Robolectric host of the game) calls this before
     * the MIDlet starts.
     */
    public static void device(int clipMs) {
        // MediaInfo takes the duration and the preparation delay. A delay of 0 lets prepare finish
        // without advancing the clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(clipMs, 0));
    }

    @Before
    public void setUp() {
        device(SONG_MS);
        // The last MediaPlayer created is the device behind the most recently loaded track.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        activity = Robolectric.buildActivity(BubbleBeatMIDletActivity.class).create().get();
        MIDlet.DEFAULT_ACTIVITY = activity;
    }

    private static void play(int ms) {
        // Playback time only moves when the main looper's clock is advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void trackLoadsPlaysPausesResumesStopsAndLoops() throws Exception {
        MADMedia media = MADMedia.addMedia(102, "audio/mid");
        media.load();
        // As these checks use them, state 1 is loaded, 2 is playing and 3 is paused.
        assertEquals(1, media.getPlayerState());
        MediaPlayer device = players.get(players.size() - 1);
        File[] files = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("audio") && name.endsWith(".midi"));
        // Exactly one temp file named audio*.midi is written for the track.
        assertEquals(1, files.length);
        byte[] song = Files.readAllBytes(files[0].toPath());
        assertArrayEquals(MADResource.getRawData(102), song);
        // "MThd" is the MIDI file header, decoded as ISO-8859-1 so that each byte maps to one
        // character.
        assertEquals("MThd", new String(song, 0, 4, "ISO-8859-1"));

        media.play();
        assertEquals(2, media.getPlayerState());
        assertTrue(device.isPlaying());
        play(3000);
        media.pause();
        assertEquals(3, media.getPlayerState());
        assertFalse(device.isPlaying());
        play(2000);
        media.play();
        assertTrue(device.isPlaying());
        // Position 3000: the 3000 ms played count, but the 2000 ms while paused do not.
        assertEquals(3000, device.getCurrentPosition());

        play(1000);
        media.stop();
        assertEquals(1, media.getPlayerState());
        assertFalse(device.isPlaying());
        media.play();
        play(0);
        // play(0) runs pending work without moving time. After stop, playback restarts from 0.
        assertEquals(0, device.getCurrentPosition());

        // Played once, the end of the song brings the track back to loaded.
        play(SONG_MS + 100);
        // 10100 ms is past the 10000 ms clip, so a single play completes and the track drops back
        // to loaded.
        assertEquals(1, media.getPlayerState());
        assertFalse(device.isPlaying());

        media.setLoopCount(-1);
        media.play();
        play(2 * SONG_MS + 500);
        assertEquals(2, media.getPlayerState());
        assertTrue(device.isPlaying());
        // With an endless loop, 2 * 10000 + 500 ms lands 500 ms into the third pass.
        assertEquals(500, device.getCurrentPosition());
    }

    @Test
    public void soundLevelReachesTheDevice() throws Exception {
        MADMedia media = MADMedia.addMedia(102, "audio/mid");
        media.load();
        ShadowMediaPlayer device = shadowOf(players.get(players.size() - 1));
        media.play();
        // GameData.soundLevel: main volume 100, track volume level * 50.
        MADMedia.setMainVolume(100);
        media.setTrackVolume(50);
        assertEquals(0.5f, device.getLeftVolume(), 0);
        assertEquals(0.5f, device.getRightVolume(), 0);
        media.setTrackVolume(0);
        assertEquals(0f, device.getLeftVolume(), 0);
        media.setTrackVolume(150);
        assertEquals(1f, device.getLeftVolume(), 0);
    }
}
