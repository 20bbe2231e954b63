/*
 * Plays the game end to end in its three modes. toMenu starts a Phone, waits for the main menu and
 * picks up the running Game and its FrameWork from the game's statics; toCarousel, pickMode and
 * pickSong then reach play, where bot watches the live notes and presses or taps each one as it
 * comes due. rulesOfPlay instead loads songs with load, stops the timer and calls Running,
 * keyPressed and keyReleased itself against hand-built notes and clocks. All game state is read
 * and written by reflection through field, get, intField and set, and each test relies on the
 * teardown to stop its Phone.
 */
package com.solnebex.bubblebeat;

import static com.solnebex.bubblebeat.Phone.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;

import com.evradex.MidpTestRunner;
import com.evradex.mad.MADResource;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Quick game and play in the three modes (30 Stage, 32 Concert, 35 Metronome), run from the start
 * through the activity with keys and touches. Songs are played on song 3 (125 ms beats, chart
 * mid4): on Normal its first notes are a tap at beat 32, a tap at 36, a tap at 44 and holds at
 * 48-51 and 56-59.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = Phone.SCREEN, shadows = Phone.ShadowScreen.class)
public class PlayTest {

    /**
     * Carousel positions, compared with FrameWork.bySelectMenu; position 0 starts mode 30, as the
     * carousel test shows.
     */
    private static final int STAGE = 0, CONCERT = 1, METRONOME = 2;

    private Phone phone;
    /**
     * Set by toMenu from FrameWork's static game; both stay null until the main menu is reached.
     */
    private FrameWork fw;
    private Game game;

    @After
    public void stopPhone() {
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void quickGameTurnsTheCarouselByKeysAndDragAndPicksAMode() {
        toCarousel();
        // The carousel opens on position 1.
        assertEquals(1, FrameWork.bySelectMenu);
        assertColour("Concert in the centre", 0x3CB44B, 130, 70);
        phone.key("DPAD_LEFT");
        carouselStill();
        assertEquals(2, FrameWork.bySelectMenu);
        assertColour("Metronome in the centre", 0x4363D8, 130, 70);
        // Left turned from 1 to 2, and a rightward drag turns from 2 to 0, so the carousel wraps.
        phone.drag(100, 300, 200, 300);
        carouselStill();
        assertEquals(0, FrameWork.bySelectMenu);
        assertColour("Stage in the centre", 0xF58231, 130, 70);
        // Stage's description scrolls with up and down; an emptied box paints nothing.
        TextBox box = (TextBox) get(fw, "textBox");
        assertTrue(box.totalLine > box.maxLineNum);
        phone.key("DPAD_DOWN").pump(300);
        assertEquals(1, box.startLine);
        // Painting an emptied box, with either value of the last flag, must run without error.
        box.setString("");
        box.paintText(Image.createImage(10, 10).getGraphics(), 0, 0, 20, 0, false);
        box.paintText(Image.createImage(10, 10).getGraphics(), 0, 0, 20, 0, true);
        phone.tap(160, 100);
        waitFor("song list", () -> state() == 21);
        assertEquals(30, fw.gameMode);
    }

    @Test
    public void songAndDifficultyListPicksASongShowsTheModesBestAndLoadsPlay() {
        toSongList(METRONOME);
        // Two downs and centre pick song index 2 and open its difficulty list; one more down picks
        // level 1.
        phone.key("DPAD_DOWN").key("DPAD_DOWN").key("DPAD_CENTER");
        assertTrue((Boolean) get(fw, "levelIn"));
        phone.pump(300);
        assertColour("top score medal of the mode", 0xFFD700, 195, 23);
        phone.key("DPAD_DOWN").key("DPAD_CENTER");
        waitFor("play", () -> state() == -5 && Game.gameState == 41);
        assertEquals(35, game.gameMode);
        assertEquals(2, fw.musicInd);
        // iniInd is twice the song index, the same rule load follows.
        assertEquals(4, intField(fw, "iniInd"));
        assertEquals(1, game.level);
        assertEquals(176, game.noteData.length);
        assertTrue(FrameWork.bGameRunning);
    }

    @Test
    public void stageNotesArriveAndKeysAndTouchesOnTimeScore() {
        play(STAGE, 2, 1);
        // Five notes: key, touch, pass, key, key, so four hits and one miss, with the combo
        // rebuilt after the miss.
        bot("kt-kk");
        hitsAndAMissThatBreaksTheCombo(4);
        assertTrue(game.gameScore > 0);
        assertTrue(intField(game, "energy") > 0);
        assertColour("COMBO", 0xFFE119, 130, 237);

        // Full energy: 0 starts the double-score time, which drains the energy and runs out.
        set(game, "energy", 100);
        // The digit 0 starts the double score only at full energy.
        phone.type("0");
        assertTrue((Boolean) get(game, "doubleScore"));
        phone.pump(300);
        assertTrue(intField(game, "energy") < 100);
        set(game, "starTime", System.currentTimeMillis() - 15001);
        waitFor("end of double score", () -> !(Boolean) get(game, "doubleScore"));
    }

    @Test
    public void concertNotesArriveAndKeysAndTouchesOnTimeScore() {
        play(CONCERT, 2, 1);
        bot("kt-kk");
        hitsAndAMissThatBreaksTheCombo(4);
        assertTrue(game.gameScore > 0);
        assertColour("COMBO", 0xFFE119, 130, 41);
    }

    @Test
    public void metronomeNotesArriveAndKeysAndTouchesOnTimeScore() {
        play(METRONOME, 2, 1);
        bot("kt-kk");
        // A hold counts when it is caught and again when it is held to its end.
        hitsAndAMissThatBreaksTheCombo(6);
        assertTrue(game.gameScore > 0);
        assertTrue(intField(game, "energy") > 0);
        assertColour("COMBO", 0xFFE119, 130, 237);

        // Full energy shows x2 on the energy bar; a tap on it starts the double score.
        set(game, "energy", 100);
        phone.pump(300);
        // 470 * 2 / 3 + 3 is y 316, where the x2 mark is drawn; the tap at y 323 falls on the bar.
        assertColour("x2", 0x911EB4, 125, 470 * 2 / 3 + 3);
        phone.tap(160, 470 * 2 / 3 + 10);
        assertTrue((Boolean) get(game, "doubleScore"));
    }

    @Test
    public void inGameMenuPausesRestartsTheSongAndGoesBackToTheMenu() {
        play(CONCERT, 2, 0);
        // 1.5 s of play moves the beat index before the pause.
        phone.pump(1500);
        phone.key("BACK");
        waitFor("pause menu", () -> Game.gameState == 12);
        assertNull(FrameWork.music);
        int beat = intField(game, "coorInd");
        phone.pump(500);
        // The beat index stays frozen over 500 ms of pause.
        assertEquals(beat, intField(game, "coorInd"));
        assertColour("Restart selected", 0xE8A317, 100, intField(game, "menuY") + 3);

        phone.key("DPAD_CENTER");
        waitFor("play again", () -> Game.gameState == 41);
        assertNotNull(FrameWork.music);
        // Restart brings new music and an earlier beat.
        assertTrue(intField(game, "coorInd") < beat);

        phone.key("BACK");
        waitFor("pause menu", () -> Game.gameState == 12);
        // The fourth pause-menu row goes back to the main menu and ends the game.
        phone.key("DPAD_DOWN").key("DPAD_DOWN").key("DPAD_DOWN").key("DPAD_CENTER");
        waitFor("main menu", () -> state() == -4);
        assertFalse(FrameWork.bGameRunning);
    }

    @Test
    public void eachGameShowsItsOwnDifficulty() {
        play(STAGE, 2, 0);
        phone.pump(300);
        // Level 0 shows string 36 and level 2 string 38, so the second game must not keep the
        // first one's text.
        assertEquals(MADResource.getString(36), get(game, "stringGameLevel"));
        phone.key("BACK");
        waitFor("pause menu", () -> Game.gameState == 12);
        phone.key("DPAD_DOWN").key("DPAD_DOWN").key("DPAD_DOWN").key("DPAD_CENTER");
        // Waiting for menuOut to clear keeps the next keys from arriving while the menu rows slide
        // in.
        waitFor("main menu", () -> state() == -4 && !(Boolean) get(fw, "menuOut"));
        play(CONCERT, 2, 2);
        phone.pump(300);
        assertEquals(MADResource.getString(38), get(game, "stringGameLevel"));
    }

    @Test
    public void songEndsOnTheScoreCardWithItsCounts() {
        play(METRONOME, 2, 0);
        // Only the first two notes are played; every other note is left to miss, and each note is
        // counted once.
        bot("kk");
        waitFor("score card", () -> state() == 42, 40000);
        assertFalse(FrameWork.bGameRunning);
        assertEquals(2, game.perfectNum + game.goodNum);
        assertEquals(game.noteTotal, game.perfectNum + game.goodNum + game.missNum);
        assertTrue(game.missNum > 0);
        // The card counts up to the score plus 50 for each note of the longest combo.
        waitFor("score counted up", () -> intField(fw, "tempScore") == game.gameScore + game.maxComboNum * 50);
        assertColour("score card title", 0x1F3A60, 62, 22);
        phone.key("DPAD_CENTER");
        waitFor("back to the carousel", () -> state() == 17);
    }

    @Test
    public void placingScoreAsksForANameAndEntersTheSavedTable() throws Exception {
        toSongList(STAGE);
        // The song list has read the mode's table: it is made easy to enter.
        int[] low = { 50, 40, 30, 20, 10 };
        // The low scores go into the table row 0, so any score over 50 ranks first.
        System.arraycopy(low, 0, ((int[][]) get(fw, "recordScore"))[0], 0, 5);
        pickSong(2, 1);
        bot("k");
        // The rest of the chart is skipped: the song ends on the next ticks.
        set(game, "currentTime", (Long) get(game, "currentTime") - 60000L);
        waitFor("score card", () -> state() == 42);
        int score = game.gameScore + game.maxComboNum * 50;
        assertTrue(score > 50);
        assertEquals(1, intField(fw, "highScoreRank"));
        phone.key("DPAD_CENTER");
        // Centre on the card opens the name entry; centre with nothing typed leaves the card up,
        // and "Abc" then centre saves.
        assertTrue((Boolean) get(fw, "inputName"));
        phone.key("DPAD_CENTER");
        assertEquals(42, state());
        phone.type("Abc").key("DPAD_CENTER");
        waitFor("back to the carousel", () -> state() == 17);

        // The saved table starts with "Abc" and the new score, followed by the former first entry,
        // "com" with 50.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(new Record().loadRecord("dparty2", 3)));
        assertEquals("Abc", in.readUTF());
        assertEquals(score, in.readInt());
        assertEquals("com", in.readUTF());
        assertEquals(50, in.readInt());
    }

    /**
     * Hit windows and their scores, combo reset on a miss and the end of the song in each mode,
     * called on games the activity set up (timer stopped). High-score insertion is CareerTest's.
     */
    @Test
    public void rulesOfPlay() throws Exception {
        toMenu();
        // Stage on song 8 (its lead time is errorTime[7]); the note's height above the marks decides.
        load(30, 7);
        // Stage judgement by the note's y of 60 + d: d 0 to 7 is perfect for 100, -3 and 14 good
        // for 50, 15 a miss that resets the combo, and 20 costs 10 and the combo with no
        // judgement.
        assertEquals("perfect 100 combo 4", stage(0));
        assertEquals("perfect 100 combo 4", stage(7));
        assertEquals("good 50 combo 4", stage(-3));
        assertEquals("good 50 combo 4", stage(14));
        assertEquals("miss 0 combo 0", stage(15));
        assertEquals("none -10 combo 0", stage(20));
        int[][] note = (int[][]) get(game, "note");
        // A lane-0 tap note whose clock started 5.4 s ago has passed the marks; one tick removes
        // it as a miss and resets the combo.
        note[0] = new int[] { 0, 1, 0, 300, 0, 300, 0, 0 };
        ((long[]) get(game, "noteTime"))[0] = System.currentTimeMillis() - 5400;
        set(game, "comboNum", 3);
        int missed = game.missNum;
        game.Running();
        assertNull("passed note", note[0]);
        assertEquals(missed + 1, game.missNum);
        assertEquals(0, intField(game, "comboNum"));
        // The song's lead time is read from moveTime1 and passed to the slot and end checks.
        fullSlots(intField(game, "moveTime1"));
        songEnds(30, "noteIndex", intField(game, "moveTime1"));

        // Concert: the pointer's place in the beat's cell decides; a beat passed unplayed misses.
        load(32, 2);
        // Concert judgement by the pointer's offset from the top of beat 40's cell: 0 to 3 is
        // perfect for 50, 5 and -7 good for 20, 7 changes nothing, and a press on an empty cell
        // costs 10 and the combo.
        assertEquals("perfect 50 combo 4", concert(0, 1));
        assertEquals("perfect 50 combo 4", concert(3, 1));
        assertEquals("good 20 combo 4", concert(5, 1));
        assertEquals("good 20 combo 4", concert(-7, 1));
        assertEquals("none 0 combo 3", concert(7, 1));
        assertEquals("none -10 combo 0", concert(0, 0));
        missed = game.missNum;
        game.node[40] = new byte[] { 0, 1, 1, 0, 0 };
        set(game, "comboNum", 3);
        set(game, "currentTime", System.currentTimeMillis() - 41 * 125 - 60);
        game.Running();
        assertEquals(missed + 1, game.missNum);
        assertEquals(0, intField(game, "comboNum"));
        // Concert has no note index to move, so only the clock is set.
        songEnds(32, null, 0);

        // Metronome: the note's distance to the centre decides.
        load(35, 2);
        // Metronome judgement by distance right of the centre: 0 to 5 is perfect for 100, 6 to 9
        // good for 50, 10 only resets the combo, and 16 changes nothing.
        assertEquals("perfect 100 combo 4", metronome(0));
        assertEquals("perfect 100 combo 4", metronome(5));
        assertEquals("good 50 combo 4", metronome(6));
        assertEquals("good 50 combo 4", metronome(9));
        assertEquals("none 0 combo 0", metronome(10));
        assertEquals("none 0 combo 3", metronome(16));
        note = (int[][]) get(game, "note");
        clear(note);
        // A note at x 160 started 3.2 s ago has passed the centre; one tick drops it as a miss.
        note[0] = new int[] { 0, 1, 160, 0, 0, 0, 0, 0 };
        ((long[]) get(game, "noteTime"))[0] = System.currentTimeMillis() - 3200;
        set(game, "currentTime", System.currentTimeMillis());
        set(game, "comboNum", 3);
        missed = game.missNum;
        game.Running();
        assertNull("passed note", note[0]);
        assertEquals(missed + 1, game.missNum);
        assertEquals(0, intField(game, "comboNum"));
        // Holds: a second catch settles the first, a passing uncaught hold leaves the held one,
        // and a pause moves the notes' clocks on.
        clear(note);
        long[] times = (long[]) get(game, "noteTime");
        // Two holds, kind 5, on lanes 0 and 1, both at the centre; keys 50 and 52, MIDP's KEY_NUM2
        // and KEY_NUM4, catch them.
        note[0] = new int[] { 0, 5, 0, 0, intField(game, "laneToCenter"), game.org_Y, 2, 0 };
        note[1] = new int[] { 1, 5, 0, 0, intField(game, "laneToCenter"), game.org_Y, 2, 0 };
        game.keyPressed(50);
        game.keyPressed(52);
        assertNull("first hold settled", note[0]);
        // The second hold is marked caught in its slot 7.
        assertEquals(1, note[1][7]);
        note[2] = new int[] { 2, 5, 160, 0, 0, 0, 2, 0 };
        // times[1] is set to now so that the pause shift below can be measured from it.
        times[1] = System.currentTimeMillis();
        times[2] = System.currentTimeMillis() - 3200;
        set(game, "currentTime", System.currentTimeMillis());
        game.Running();
        assertNull("uncaught hold passed", note[2]);
        assertTrue("held on", Game.lianJi);
        game.pauseTime = System.currentTimeMillis() - 1000;
        game.setPauseTime();
        // setPauseTime moves each note clock on by the 1 s pause, putting times[1] at least 900 ms
        // ahead.
        assertTrue(times[1] >= System.currentTimeMillis() + 900);
        // KEY_NUM4 lets go of the held note before the slots are filled.
        game.keyReleased(52);
        fullSlots(3000);
        songEnds(35, "noteIndex", 3000);
    }

    /** Every note slot holds a note in flight when the next chart note is due: it is dropped. */
    private void fullSlots(int lead) throws Exception {
        int[][] note = (int[][]) get(game, "note");
        long[] times = (long[]) get(game, "noteTime");
        // Every slot gets a note whose clock starts now, so no slot is free for the next chart
        // note.
        for (int k = 0; k < note.length; k++) {
            note[k] = new int[] { 0, 1, 160, 300, 160, 300, 0, 0 };
            times[k] = System.currentTimeMillis();
        }
        int beat = 1;
        // Finds the first beat after 0 holding a note the level plays: nonzero with a remainder by
        // 4 of at most level + 1; at level 2, which load sets, every nonzero value qualifies.
        while (game.noteData[beat] == 0 || game.noteData[beat] % 4 > game.level + 1) {
            beat++;
        }
        // JTime holds each song's beat length in ms.
        int beatMs = ((int[]) get(Game.class, "JTime"))[fw.musicInd];
        set(game, "noteIndex", beat - 1);
        set(game, "currentTime", System.currentTimeMillis() + lead - beat * beatMs - beatMs / 2);
        // Running runs on its own thread under a 5 s limit, so a tick that never returns fails the
        // test instead of hanging it.
        FutureTask<Void> tick = new FutureTask<>(game::Running, null);
        new Thread(tick).start();
        tick.get(5, TimeUnit.SECONDS);
        // noteIndex still reaches the beat although no slot was free, so the note was dropped.
        assertEquals(beat, intField(game, "noteIndex"));
        clear(note);
    }

    private void hitsAndAMissThatBreaksTheCombo(int hits) {
        assertEquals(hits, game.perfectNum + game.goodNum);
        assertEquals(1, game.missNum);
        // A longest combo below the hit count shows that the miss split the hits; the combo is
        // nonzero again after it.
        assertTrue(game.maxComboNum < hits);
        assertTrue(intField(game, "comboNum") > 0);
    }

    /** One press on a lane-0 note d px from the marks. */
    private String stage(int d) {
        int[][] note = (int[][]) get(game, "note");
        clear(note);
        // The slots are cleared first so that only this lane-0 tap note can be judged; 52 is
        // MIDP's KEY_NUM4.
        note[0] = new int[] { 0, 1, 0, 300, 0, 60 + d, 0, 0 };
        return judge(() -> game.keyPressed(52));
    }

    /** One press with the pointer off px from the top of beat 40's cell, on a note of kind 1 (or none). */
    private String concert(int off, int kind) {
        byte[][] node = game.node;
        node[40] = new byte[] { 0, (byte) kind, 1, 0, 0 };
        set(game, "coorInd", 40);
        set(game, "pointY", intField(game, "gameH") + 8 * intField(game, "lineHeight") + off);
        return judge(() -> game.keyPressed(53));
    }

    /** One press on a lane-0 note d px right of the centre. */
    private String metronome(int d) {
        int[][] note = (int[][]) get(game, "note");
        clear(note);
        note[0] = new int[] { 0, 1, 0, 0, intField(game, "laneToCenter") + d, game.org_Y, 0, 0 };
        return judge(() -> game.keyPressed(50));
    }

    private String judge(Runnable press) {
        set(game, "comboNum", 3);
        game.gameScore = 1000;
        int perfect = game.perfectNum, good = game.goodNum, miss = game.missNum;
        press.run();
        // Perfect is checked before good and good before miss; a press that changes none of the
        // counts is "none".
        String what = game.perfectNum > perfect ? "perfect" : game.goodNum > good ? "good" : game.missNum > miss ? "miss" : "none";
        return what + " " + (game.gameScore - 1000) + " combo " + intField(game, "comboNum");
    }

    /** The song plays on to the beat after its chart plus the mode's tail, and ends there. */
    private void songEnds(int mode, String indexField, int lead) {
        int len = game.noteData.length;
        // Tails in beats: 30 for Stage, 16 for Concert, 25 for Metronome; Stage beats last 300 ms
        // and the others 125.
        int tail = mode == 30 ? 30 : mode == 32 ? 16 : 25;
        int beat = mode == 30 ? 300 : 125;
        // The clock is set (len + tail + end) beats and half a beat behind now + lead: at end 0
        // the game still runs, at end 1 it has ended; for Stage, beat len + 30 keeps it running
        // and len + 31 ends it.
        for (int end = 0; end <= 1; end++) {
            if (indexField != null) {
                set(game, indexField, len);
            }
            set(game, "currentTime", System.currentTimeMillis() + lead - (len + tail + end) * beat - beat / 2);
            game.Running();
            assertEquals("mode " + mode + " ended", end == 1, !FrameWork.bGameRunning);
        }
        // The ended song asks for the score card, state 42.
        assertEquals(42, intField(FrameWork.class, "frameStateNew"));
    }

    /** Sets up a quick game of the mode and song as the song list does, then stops the timer. */
    private void load(int mode, int song) {
        fw.gameMode = (byte) mode;
        fw.musicInd = song;
        set(fw, "iniInd", song * 2);
        set(fw, "gameState", Constant.QUICKGAME);
        game.level = 2;
        set(FrameWork.class, "frameStateNew", 11);
        FrameWork.start();
        waitFor("loading", () -> state() == 11);
        waitFor("mode " + mode, () -> state() == -5 && Game.gameState == 41);
        // The timer is stopped so only the test's own calls tick the game; the pump lets work
        // already running finish.
        FrameWork.stop();
        phone.pump(300);
    }

    private static void clear(int[][] note) {
        for (int i = 0; i < note.length; i++) {
            note[i] = null;
        }
    }

    // ---- the way there: start, main menu, carousel, song list

    private void toMenu() {
        // The game's statics outlive a test in the same sandbox: forget the last test's game.
        set(FrameWork.class, "game", null);
        set(FrameWork.class, "frameState", 0);
        phone = new Phone().start();
        waitFor("main menu", () -> {
            // The language (38) and sound (9) prompts get a centre key on every polling round
            // until they pass.
            if (state() == 38 || state() == 9) {
                phone.key("DPAD_CENTER");
            }
            // The game is read once it exists, and its FrameWork through its frameWork field.
            if (game == null && (game = (Game) get(FrameWork.class, "game")) != null) {
                fw = (FrameWork) get(game, "frameWork");
            }
            return state() == -4 && fw != null && !(Boolean) get(fw, "menuOut");
        }, 60000);
    }

    private void toCarousel() {
        if (phone == null) {
            toMenu();
        }
        // Row 2 opens the carousel, state 17; the wait also needs iLoadingStep past 20.
        phone.key("DPAD_DOWN").key("DPAD_CENTER");
        waitFor("carousel", () -> state() == 17 && intField(fw, "iLoadingStep") > 20);
        carouselStill();
    }

    private void carouselStill() {
        // The carousel counts as still once menuOut clears, showCount reaches 2 and rollNum 5; the
        // extra 200 ms lets a frame be drawn before pixels are read.
        waitFor("carousel still", () -> !(Boolean) get(fw, "menuOut") && intField(fw, "showCount") >= 2 && intField(fw, "rollNum") >= 5);
        phone.pump(200);
    }

    private void pickMode(int mode) {
        if (mode != FrameWork.bySelectMenu) {
            // Only one turn is made, so the target must neighbour the current position; from the
            // opening position 1, both 0 and 2 do.
            phone.key(mode > FrameWork.bySelectMenu ? "DPAD_LEFT" : "DPAD_RIGHT");
            carouselStill();
        }
        phone.key("DPAD_CENTER");
        waitFor("song list", () -> state() == 21 && !(Boolean) get(fw, "menuOut"));
    }

    private void toSongList(int mode) {
        toCarousel();
        pickMode(mode);
    }

    private void pickSong(int song, int level) {
        for (int i = 0; i < song; i++) {
            phone.key("DPAD_DOWN");
        }
        phone.key("DPAD_CENTER");
        for (int i = 0; i < level; i++) {
            phone.key("DPAD_DOWN");
        }
        phone.key("DPAD_CENTER");
        waitFor("play", () -> state() == -5 && Game.gameState == 41);
    }

    private void play(int mode, int song, int level) {
        toSongList(mode);
        pickSong(song, level);
    }

    // ---- the player

    /**
     * Plays the notes in the order they come: for the k-th, 'k' presses its key on time (holds
     * are held), 't' touches it on time and '-' lets it pass. Returns when the plan is done and
     * the last note was judged.
     */
    private void bot(String plan) {
        // Keyed by the note arrays' identity, so a note is played once even while it stays in its
        // slot.
        Map<Object, Boolean> seen = new IdentityHashMap<>();
        int done = 0;
        long end = System.currentTimeMillis() + 30000;
        while (done < plan.length()) {
            assertTrue("note " + done + " never came", System.currentTimeMillis() < end);
            int lane = -1, kind = 0, holdMs = 0;
            // In Concert the note is the cell at the current beat, taken once while its kind is
            // set and its slot 3 is 0; a hold lasts its slot-2 length plus one, in 125 ms beats.
            if (game.gameMode == 32) {
                int beat = intField(game, "coorInd");
                byte[][] node = game.node;
                if (beat > 0 && beat < node.length && node[beat][1] != 0 && node[beat][3] == 0 && seen.put(node[beat], true) == null) {
                    lane = 1;
                    kind = node[beat][1];
                    holdMs = (node[beat][2] + 1) * 125;
                }
            } else {
                int[][] note = (int[][]) get(game, "note");
                for (int[] n : note) {
                    // Slots that are empty, already caught (slot 7 set) or already seen are
                    // skipped.
                    if (n == null || n[7] != 0 || seen.containsKey(n)) {
                        continue;
                    }
                    boolean due;
                    if (game.gameMode == 30) {
                        // Stage: due once the note's y is at most 67, the edge of the perfect
                        // window rulesOfPlay checks.
                        due = n[5] - 60 <= 7;
                    } else {
                        int dx = n[4] - intField(game, "laneToCenter"), dy = n[5] - game.org_Y;
                        // Metronome: due inside 6 px of the centre, compared squared; the perfect
                        // window runs to 5 px.
                        due = dx * dx + dy * dy < 36;
                    }
                    if (due) {
                        seen.put(n, true);
                        lane = n[0];
                        kind = n[1];
                        // Holds are pressed for their length in 125 ms beats, doubled outside
                        // Stage, plus 150 ms: a Metronome hold of length 2 is held 650 ms.
                        holdMs = n[6] * (game.gameMode == 30 ? 1 : 2) * 125 + 150;
                        break;
                    }
                }
            }
            // No due note yet: 5 ms more play, then look again.
            if (lane < 0) {
                phone.pump(5);
                continue;
            }
            // '-' uses up the note without touching it.
            char how = plan.charAt(done++);
            if (how == 'k') {
                // Stage lanes use keys 4 and up, Concert always 5, and Metronome lanes 2, 4, 6 and
                // on.
                int code = game.gameMode == 30 ? KeyEvent.KEYCODE_4 + lane : game.gameMode == 32 ? KeyEvent.KEYCODE_5 : KeyEvent.KEYCODE_2 + 2 * lane;
                key(KeyEvent.ACTION_DOWN, code);
                // Kinds 5 and above are held for holdMs; other notes get a 150 ms press.
                phone.pump(kind >= 5 ? holdMs : 150);
                key(KeyEvent.ACTION_UP, code);
            } else if (how == 't') {
                if (game.gameMode == 30) {
                    phone.tap(intField(game, "showTimeBoardButton" + (lane + 1) + "X"), intField(game, "showTimeBoardButtonY"));
                } else if (game.gameMode == 32) {
                    // Concert's touch goes to (160, 400), not to a lane button.
                    phone.tap(160, 400);
                } else {
                    phone.tap(intField(game, "metronomeBoardButton" + (lane + 1) + "X"), intField(game, "metronomeBoardButtonY"));
                }
            }
        }
        // A passed note takes up to 1.5 s to count as a miss.
        phone.pump(plan.endsWith("-") ? 1500 : 200);
    }

    /**
     * No pump here, unlike Phone.key, so the caller times a hold between down and up.
     */
    private void key(int action, int code) {
        phone.activity.canvasView.requestFocus();
        long t = SystemClock.uptimeMillis();
        phone.activity.dispatchKeyEvent(new KeyEvent(t, t, action, code, 0));
    }

    // ---- looking in

    private void waitFor(String what, BooleanSupplier ok) {
        waitFor(what, ok, 20000);
    }

    private void waitFor(String what, BooleanSupplier ok, long ms) {
        try {
            phone.until(ok, ms);
        } catch (AssertionError e) {
            // Rethrown naming what was awaited; the cause keeps the state that was reached.
            throw new AssertionError("no " + what, e);
        }
    }

    private void assertColour(String what, int rgb, int x, int y) {
        int c = phone.screen().getPixel(x, y);
        for (int shift = 0; shift <= 16; shift += 8) {
            // Blue, green and red are each compared within 11 of the expected value, and alpha is
            // ignored.
            assertTrue(what + ": " + Integer.toHexString(c), Math.abs((c >> shift & 255) - (rgb >> shift & 255)) < 12);
        }
    }

    private static Field field(Object o, String name) {
        // A Class argument means its static fields; the name is looked for up the superclass
        // chain.
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static Object get(Object o, String name) {
        try {
            return field(o, name).get(o instanceof Class ? null : o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static int intField(Object o, String name) {
        return ((Number) get(o, name)).intValue();
    }

    private static void set(Object o, String name, Object value) {
        try {
            Field f = field(o, name);
            Object target = o instanceof Class ? null : o;
            // Field.set only widens, so an Integer for a byte field would be rejected; long, byte
            // and int fields get their value converted from Number first.
            if (f.getType() == long.class) {
                f.setLong(target, ((Number) value).longValue());
            } else if (f.getType() == byte.class) {
                f.setByte(target, ((Number) value).byteValue());
            } else if (f.getType() == int.class) {
                f.setInt(target, ((Number) value).intValue());
            } else {
                f.set(target, value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
