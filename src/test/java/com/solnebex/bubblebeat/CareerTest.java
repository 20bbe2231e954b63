/*
 * Plays the game's career mode through Phone, with keys, typing, and pumping until FrameWork
 * reaches a state. The helpers read and write FrameWork fields by reflection, static or on the
 * frameWork() instance, and call its private methods. The tests cover the name and level list, a
 * step's talk, song and score card, records 6 and 8 in store dparty2, Continue after a restart,
 * level unlocks and the high-score table. Static unlock flags are reset before each test. The
 * score card timer is cancelled and the phone stopped after each one, so nothing runs on into the
 * next test.
 */
package com.solnebex.bubblebeat;

import static com.solnebex.bubblebeat.Phone.call;
import static com.solnebex.bubblebeat.Phone.field;
import static com.solnebex.bubblebeat.Phone.frameWork;
import static com.solnebex.bubblebeat.Phone.state;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.evradex.MidpTestRunner;
import com.evradex.mad.MADMedia;
import com.evradex.mad.MADResource;
import com.evradex.presentation.MADTextArea;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Timer;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Career: name, level list, steps (talk, play, score card), saves, Continue and unlocks. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = Phone.SCREEN, shadows = Phone.ShadowScreen.class)
public class CareerTest {

    /**
     * Created lazily by start and kept across a test's restarts, then stopped in stop.
     */
    private Phone phone;

    /** The unlock flags are static: a new process starts with level 1 open only. */
    @Before
    public void freshProcess() throws Exception {
        set("careerLevelState", new byte[] { 1, 0, 0 });
    }

    /** A score card left open would confirm itself into the next test's game. */
    @After
    public void stop() {
        // The timer is cancelled before the phone stops, so it cannot fire into the next test.
        if (phone != null && get("scoreCardTimeout") != null) {
            ((Timer) get("scoreCardTimeout")).cancel();
        }
        // stop is skipped when the activity is already finishing.
        if (phone != null && !phone.activity.isFinishing()) {
            phone.stop();
        }
    }

    private static Object get(String name) {
        return field(FrameWork.class, frameWork(), name);
    }

    private static Game game() {
        return (Game) field(FrameWork.class, null, "game");
    }

    private static void set(String name, Object value) throws Exception {
        Field f = FrameWork.class.getDeclaredField(name);
        f.setAccessible(true);
        // A static field is set with a null target, and an instance field on the current
        // frameWork().
        f.set(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : frameWork(), value);
    }

    private static byte[] record(int id) {
        // Reads record id from the "dparty2" store; a deleted record comes back as null, as record
        // 6 does after a finished career.
        return new Record().loadRecord("dparty2", id);
    }

    /** Language and sound prompt answered with the centre key, up to state 9 or the settled menu. */
    private Phone start(boolean toMenu) {
        if (phone == null) {
            phone = new Phone().start();
        }
        // Waits up to 30 s for state 38, answers with the centre key, then waits for state 9. The
        // 300 ms pumps let each screen draw before the next key.
        phone.until(() -> state() == 38, 30000).pump(300).key("DPAD_CENTER").until(() -> state() == 9, 30000).pump(300);
        // With toMenu, one more centre press leads to screen -4 once the menu has settled.
        return toMenu ? settled(phone.key("DPAD_CENTER"), -4) : phone;
    }

    private static Phone settled(Phone p, int screen) {
        // Waits until the state equals screen and menuOut is false, then pumps 300 ms more.
        return p.until(() -> state() == screen && !(Boolean) get("menuOut"), 20000).pump(300);
    }

    /** Career (the first menu row while no career is saved), a name, the level list. */
    private void newCareer(String name) {
        // Centre opens name entry (state 14). The typed name and another centre lead to the level
        // list (state 22).
        phone.key("DPAD_CENTER").until(() -> state() == 14, 5000).type(name).key("DPAD_CENTER")
                .until(() -> state() == 22, 5000).pump(300);
    }

    /** Pixels of about the colour (the screen keeps 5 or 6 bits a channel) in a rectangle. */
    private int count(int colour, int x, int y, int w, int h) {
        Bitmap s = phone.screen();
        int n = 0;
        for (int i = x; i < x + w; i++)
            for (int j = y; j < y + h; j++) {
                int p = s.getPixel(i, j);
                boolean near = true;
                // Compares blue, green and red (k = 0, 8, 16) with a tolerance of 8 each and
                // ignores alpha. For example, 0xB43431 counts as 0xB03030.
                for (int k = 0; k < 24; k += 8)
                    near &= Math.abs((p >> k & 0xFF) - (colour >> k & 0xFF)) <= 8;
                n += near ? 1 : 0;
            }
        return n;
    }

    private int count(int colour, MADTextArea a) {
        return count(colour, a.getX(), a.getY(), a.getWidth(), a.getHeight());
    }

    /** The lock (fuhao3, #B03030) left of row (0-based) of the career level list. */
    private boolean locked(int row) {
        int barH = ((Image) get("barImg")).getHeight();
        // The lock's x is careerX plus a quarter of the gap between the dialog and bar widths.
        int x = (Integer) get("careerX") + (((Image[]) get("dialogImg"))[0].getWidth() - ((Image) get("barImg")).getWidth()) / 4;
        // Each row is barH lower. The 4x4 square must be wholly lock-coloured, so all 16 pixels
        // must match.
        return count(0xB03030, x - 2, (Integer) get("careerY") + 15 + row * barH + 8, 4, 4) == 16;
    }

    @Test
    public void careerAsksForTheNameThenListsOnlyTheOpenLevels() {
        start(true);
        phone.key("DPAD_CENTER").until(() -> state() == 14, 5000).pump(300);
        MADTextArea field = (MADTextArea) get("input");
        // The white pixels of the empty field are counted first, so the typed letters show as a
        // drop.
        int empty = count(0xFFFFFF, field);
        phone.type("Ann").pump(300);
        assertEquals("Ann", field.getText());
        // The letters cover part of the white name field.
        assertTrue(count(0xFFFFFF, field) < empty - 20);
        phone.key("DPAD_CENTER").until(() -> state() == 22, 5000).pump(300);
        assertEquals("Ann", get("name"));
        // A first career has level 1 open: levels 2 and 3 carry the lock and keys cannot reach them.
        assertFalse(locked(0));
        assertTrue(locked(1));
        assertTrue(locked(2));
        // Down and up leave bySelectMenu at 1, as the locked rows cannot be selected.
        phone.key("DPAD_DOWN").key("DPAD_UP");
        assertEquals(1, FrameWork.bySelectMenu);
    }

    @Test
    public void aStepTalksPlaysItsSongAndEndsOnTheScoreCardThenTheNextStepFollows() throws Exception {
        start(true);
        newCareer("Ann");
        // Centre on the open first level leads to the talk screen, state 16.
        settled(phone.key("DPAD_CENTER"), 16);
        // Step 1 of level 1: its talk is shown, then the stage game with song 1 at easy.
        MADTextArea talk = (MADTextArea) get("careerGameInfo");
        // A step's talk is string 75 + 3 * gameProgress + careerLevel: step 1 of level 1 is 75.
        assertEquals(MADResource.getString(75), talk.getText());
        assertTrue(count(0xFFFFFF, talk) > 50);
        // State 11 comes first, then -5 while the song plays.
        phone.key("DPAD_CENTER").until(() -> state() == 11, 5000).until(() -> state() == -5, 20000).pump(300);
        assertEquals(30, game().gameMode);
        assertEquals(0, game().level);
        assertEquals(0, frameWork().musicInd);
        // Player state 2 is playing, as in MADMediaTest.
        assertEquals(2, ((MADMedia) field(GameData.class, FrameWork.music, "media")).getPlayerState());
        // The song is played out in simulated time; state 42 is the score card.
        phone.until(() -> state() == 42, 120000).pump(500);
        // The career card ends with the career total row (red-orange text).
        assertTrue(count(0xFE3C00, 0, 0, 320, 470) > 10);
        // Progress is saved in record 6: level, career on, name, next step, score.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // DataOutputStream writes big-endian with a length-prefixed UTF name, matching record 6
        // byte for byte: level 0, career on, "Ann", next step 1, score.
        d.writeByte(0);
        d.writeBoolean(true);
        d.writeUTF("Ann");
        d.writeByte(1);
        d.writeInt((Integer) get("careerScore"));
        assertArrayEquals(b.toByteArray(), record(6));
        // The card confirms itself: step 2's talk, for the concert game.
        settled(phone, 16);
        // Step 2 of level 1 is 75 + 3 * 1 + 0 = 78.
        assertEquals(MADResource.getString(78), ((MADTextArea) get("careerGameInfo")).getText());
        assertEquals((byte) 32, get("gameMode"));
    }

    @Test
    public void continueAfterARestartGoesOnFromTheSavedStep() throws Exception {
        start(true);
        // menuStart 1 puts Career first while no career is saved; after a restart with a save it
        // is 0, Continue.
        assertEquals((byte) 1, field(FrameWork.class, null, "menuStart"));
        // A career saved at step 4 of level 2, as the score card of step 3 saves it.
        set("careerLevel", (byte) 1);
        set("hasCareer", true);
        set("name", "Bo");
        set("gameProgress", (byte) 3);
        set("careerScore", 1234);
        call(frameWork(), "saveGame", 6);
        // The phone restarts while keeping the saved records.
        phone.step("restart");
        start(true);
        // Continue is back as the first row, and goes on from step 4 of level 2.
        assertEquals((byte) 0, field(FrameWork.class, null, "menuStart"));
        settled(phone.key("DPAD_CENTER"), 16);
        assertEquals((byte) 3, get("gameProgress"));
        assertEquals("Bo", get("name"));
        assertEquals(1234, get("careerScore"));
        // Step 4 of level 2 is 75 + 3 * 3 + 1 = 85.
        assertEquals(MADResource.getString(3 * 3 + 75 + 1), ((MADTextArea) get("careerGameInfo")).getText());
        assertEquals(1, game().level);
        // The song index follows the step: gameProgress 3 gives musicInd 3.
        assertEquals(3, frameWork().musicInd);
    }

    @Test
    public void finishingALevelOpensTheNext() throws Exception {
        start(true);
        newCareer("Ann");
        // Five songs of level 1 played: the step logic stands at step 6, the last.
        set("gameProgress", (byte) 5);
        settled(phone.key("DPAD_CENTER"), 16);
        // Step 6 of level 1 is 75 + 3 * 5 + 0 = 90.
        assertEquals(MADResource.getString(5 * 3 + 75), ((MADTextArea) get("careerGameInfo")).getText());
        phone.key("DPAD_CENTER").until(() -> state() == -5, 20000).pump(500);
        // Ends the song directly instead of playing it out.
        call(game(), "gameFinished");
        phone.until(() -> state() == 42, 5000).pump(500);
        // Level 2 is open and saved; the finished career is no longer saved.
        assertTrue((Boolean) get("openCareer"));
        // Record 8 holds the count 1, then the flags 1, 1, 0.
        assertArrayEquals(new byte[] { 1, 1, 1, 0 }, record(8));
        assertNull(record(6));
        // The centre key is pressed until the card is gone.
        while (state() == 42) {
            phone.key("DPAD_CENTER");
        }
        settled(phone, -4);
        assertEquals((byte) 1, field(FrameWork.class, null, "menuStart"));
        newCareer("Ann");
        assertFalse(locked(1));
        assertTrue(locked(2));
        // Row 1 is now open, so down and centre reach level 2, whose first talk is 75 + 1 = 76.
        settled(phone.key("DPAD_DOWN").key("DPAD_CENTER"), 16);
        assertEquals((byte) 1, get("careerLevel"));
        assertEquals(MADResource.getString(76), ((MADTextArea) get("careerGameInfo")).getText());
    }

    @Test
    public void records6And8KeepTheirFieldOrderAndALevelOpensTheNextOnlyOnce() throws Exception {
        start(false);
        FrameWork fw = frameWork();
        set("careerLevel", (byte) 2);
        set("hasCareer", true);
        set("name", "Zoe");
        set("gameProgress", (byte) 3);
        set("careerScore", 98765);
        // The fields are saved, then cleared, so the load must restore every one of them.
        call(fw, "saveGame", 6);
        set("careerLevel", (byte) 0);
        set("hasCareer", false);
        set("name", "");
        set("gameProgress", (byte) 0);
        set("careerScore", 0);
        assertTrue((Boolean) call(fw, "loadGame", 6));
        assertEquals((byte) 2, get("careerLevel"));
        assertEquals(true, get("hasCareer"));
        assertEquals("Zoe", get("name"));
        assertEquals((byte) 3, get("gameProgress"));
        assertEquals(98765, get("careerScore"));
        // Record 8: the count of levels opened after the first, then one flag per level.
        set("careerModeNum", (byte) 1);
        set("careerLevelState", new byte[] { 1, 1, 0 });
        call(fw, "saveGame", 8);
        assertArrayEquals(new byte[] { 1, 1, 1, 0 }, record(8));
        set("careerModeNum", (byte) 0);
        set("careerLevelState", new byte[] { 1, 0, 0 });
        call(fw, "loadGame", 8);
        assertEquals((byte) 1, get("careerModeNum"));
        assertArrayEquals(new byte[] { 1, 1, 0 }, (byte[]) get("careerLevelState"));

        // The score card of a career step: a middle step saves the next one, the last opens the
        // next level once, and the last level opens nothing.
        set("gameState", Constant.CAREERGAME);
        set("gameMode", (byte) 30);
        set("careerModeNum", (byte) 0);
        set("careerLevelState", new byte[] { 1, 0, 0 });
        // Each card is {careerLevel, gameProgress}. Card 0 is a middle step. Cards 1 and 2 end
        // level 1: only the first opens level 2. Card 3 ends the last level and opens nothing.
        // Card 4 ends level 2 and opens level 3.
        int[][] cards = { { 0, 4 }, { 0, 5 }, { 0, 5 }, { 2, 5 }, { 1, 5 } };
        byte[][] states = { { 1, 0, 0 }, { 1, 1, 0 }, { 1, 1, 0 }, { 1, 1, 0 }, { 1, 1, 1 } };
        int[] opened = { 0, 1, 1, 1, 2 };
        for (int i = 0; i < cards.length; i++) {
            set("careerLevel", (byte) cards[i][0]);
            set("gameProgress", (byte) cards[i][1]);
            // InitScoreCard starts the card timer, which is cancelled at once so the card does not
            // confirm itself.
            call(fw, "InitScoreCard");
            ((Timer) get("scoreCardTimeout")).cancel();
            assertArrayEquals("card " + i, states[i], (byte[]) get("careerLevelState"));
            assertEquals("card " + i, (byte) opened[i], get("careerModeNum"));
            assertEquals("card " + i, i == 1 || i == 4, get("openCareer"));
        }
        // After the loop, record 8 holds the count 2 and three open flags.
        assertArrayEquals(new byte[] { 2, 1, 1, 1 }, record(8));
    }

    @Test
    public void highScoreUpdateRanksBelowEqualScoresAndDropsTheLast() throws Exception {
        start(false);
        FrameWork fw = frameWork();
        set("name", "New");
        // Score, rank (6: not placed), table after.
        Object[][] cases = { { 3500, 3, new int[] { 5000, 4000, 3500, 3000, 2000 }, "a b New c d" },
                { 6000, 1, new int[] { 6000, 5000, 4000, 3000, 2000 }, "New a b c d" },
                { 3000, 4, new int[] { 5000, 4000, 3000, 3000, 2000 }, "a b c New d" },
                { 1000, 6, new int[] { 5000, 4000, 3000, 2000, 1000 }, "a b c d e" } };
        for (Object[] c : cases) {
            // Fresh arrays for each case, because highScoreUpdate changes them in place.
            int[] scores = { 5000, 4000, 3000, 2000, 1000 };
            String[] names = { "a", "b", "c", "d", "e" };
            // The call returns true exactly when the score is placed.
            assertEquals(!c[1].equals(6), call(fw, "highScoreUpdate", c[0], scores, names));
            assertEquals(c[1], get("highScoreRank"));
            assertArrayEquals((int[]) c[2], scores);
            assertEquals(c[3], String.join(" ", names));
        }
    }
}
