/*
 * Drives the game from launch to the main menu through a Robolectric-hosted Phone, then checks the
 * menu's row wrapping, its screens, the sound settings, an Android pause and exit. Each test
 * builds its own Phone, mostly through toMenu, sends keys, taps or digits, and waits on
 * FrameWork's frameState, which Phone's static helpers read by reflection. The phone field must
 * hold the live Phone so that the teardown can stop it.
 */
package com.solnebex.bubblebeat;

import static com.solnebex.bubblebeat.Phone.field;
import static com.solnebex.bubblebeat.Phone.frameWork;
import static com.solnebex.bubblebeat.Phone.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evradex.MidpTestRunner;
import com.evradex.mad.MADMedia;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** From the start to the main menu, and the menu's own screens, run as the phone runs them. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = Phone.SCREEN, shadows = Phone.ShadowScreen.class)
public class MenuTest {

    private Phone phone;

    @After
    public void stop() {
        // The exit test leaves the activity finishing, so the teardown does not drive it through
        // pause, stop and destroy again.
        if (phone != null && !phone.activity.isFinishing()) {
            phone.stop();
        }
    }

    /** Logo, language, loading and the sound prompt answered Yes: the main menu with its music. */
    private Phone toMenu() {
        // State 38 is the language screen, answered here with the centre key instead of the tap
        // the first test uses; state 9 is the sound prompt, where centre answers Yes.
        phone = new Phone().start().until(() -> state() == 38, 30000).pump(300);
        phone.key("DPAD_CENTER").until(() -> state() == 9, 30000).pump(300);
        phone.key("DPAD_CENTER");
        // -4 is the main menu state that every test returns to.
        return settled(-4);
    }

    /** Waits for the screen and for its rows to finish sliding in. */
    private Phone settled(int screen) {
        return phone.until(() -> state() == screen && !(Boolean) game("menuOut"), 15000);
    }

    private Object game(String name) {
        return field(FrameWork.class, frameWork(), name);
    }

    /**
     * The tests expect 2 while the menu music plays and another value after an Android pause.
     */
    private static int playerState(GameData sound) {
        return ((MADMedia) field(GameData.class, sound, "media")).getPlayerState();
    }

    private void tapRow(int row) {
        // Row centre is menuY + (row - 1) * barH + barH / 2: with menuY 100 and a 30 px bar, row 5
        // is tapped at y 235; x 160 is the middle of the 320 px screen.
        int menuY = (Integer) game("menuY");
        int barH = ((Image) game("barImg")).getHeight();
        phone.tap(160, menuY + (row - 1) * barH + barH / 2);
    }

    @Test
    public void languageByTouchAndSoundYesLeadToTheMenuWithMusicAndNoContinue() {
        phone = new Phone().start().until(() -> state() == 38, 30000).pump(500);
        // Only leaving state 38 is awaited; the next assertion shows which language the tap
        // picked.
        phone.tap(160, 275).until(() -> state() != 38, 5000);
        assertEquals(3, FrameWork.language);
        phone.until(() -> state() == 9, 30000).pump(300).key("DPAD_CENTER");
        settled(-4);
        assertEquals(Boolean.TRUE, game("bSound"));
        assertEquals(2, playerState((GameData) field(FrameWork.class, null, "menuSound")));
        // A fresh install has no career: Continue is left out and row 1 is Career.
        assertEquals((byte) 1, field(FrameWork.class, null, "menuStart"));
        assertEquals((byte) 7, game("menuLength"));
    }

    @Test
    public void menuWrapsAndOpensOptionsHelpAboutByKeysAndTouch() {
        toMenu();
        // Up from row 1 wraps to the last row, 7.
        phone.key("DPAD_UP").pump(300);
        assertEquals(7, FrameWork.bySelectMenu);
        // The digit 8 moves down, so row 7 wraps back to 1.
        phone.type("8").pump(300);
        assertEquals(1, FrameWork.bySelectMenu);
        // Three downs reach row 4 and the digit 5 selects it, opening state 2.
        phone.key("DPAD_DOWN").key("DPAD_DOWN").key("DPAD_DOWN").type("5").until(() -> state() == 2, 5000);
        phone.key("BACK");
        settled(-4);
        tapRow(5);
        phone.until(() -> state() == 4, 5000).pump(500);
        int pages = ((TextBox) game("textBox")).page();
        assertTrue(pages > 1);
        phone.key("DPAD_DOWN").pump(300);
        // One down turns the long text to page 1.
        assertEquals(1, game("iPage"));
        phone.key("BACK");
        settled(-4);
        phone.key("DPAD_UP").key("DPAD_UP").key("MENU").until(() -> state() == 3, 5000);
        phone.key("BACK").until(() -> state() == -4, 5000);
    }

    @Test
    public void soundOffStopsTheMusicAndTheSavedLevelIsReadBackAfterARestart() {
        toMenu();
        // Row 4 opens the options screen, state 2; the longer pump gives it time before its first
        // key.
        phone.key("DPAD_DOWN").key("DPAD_DOWN").key("DPAD_DOWN").key("DPAD_CENTER").until(() -> state() == 2, 5000).pump(500);
        // Centre on the first options row raises the sound level to 4.
        phone.key("DPAD_CENTER").pump(300);
        assertEquals((byte) 4, game("bySoundLevel"));
        phone.key("DPAD_DOWN").key("DPAD_CENTER").pump(300);
        assertEquals(Boolean.FALSE, game("bSound"));
        assertNull(field(FrameWork.class, null, "menuSound"));
        // Down, up and centre turn the sound back on before BACK, so the saved setting is sound on
        // at level 4.
        phone.key("DPAD_DOWN").key("DPAD_UP").key("DPAD_CENTER").pump(300).key("BACK").until(() -> state() == -4, 5000);
        // Stopped here because toMenu replaces the phone field and the teardown stops only the
        // newer Phone.
        phone.stop();
        // Sound was left on at level 4: the prompt's Yes keeps the saved level instead of 2.
        toMenu();
        assertEquals((byte) 4, game("bySoundLevel"));
    }

    @Test
    public void recordsOpenTheCareerRankingAndTheModeTables() {
        toMenu();
        phone.key("DPAD_DOWN").key("DPAD_DOWN").key("DPAD_CENTER");
        settled(19);
        // The first records row opens state 20 and BACK returns to 19; the second row opens state
        // 7.
        phone.key("DPAD_CENTER").until(() -> state() == 20, 5000).pump(500);
        phone.key("BACK").until(() -> state() == 19, 5000).pump(500);
        phone.key("DPAD_DOWN").key("DPAD_CENTER").until(() -> state() == 7, 5000);
    }

    @Test
    public void androidPauseShowsThePauseMessageAndResumeGoesOn() {
        toMenu();
        // Kept to check that this player stops; after resume the field is read again, since it may
        // then hold another GameData.
        GameData menuSound = (GameData) field(FrameWork.class, null, "menuSound");
        phone.controller.pause();
        phone.pump(300);
        assertEquals(52, game("state"));
        assertFalse(playerState(menuSound) == 2);
        phone.controller.resume();
        // Centre dismisses the pause message; the longer pump lets the music start again.
        phone.pump(300).key("DPAD_CENTER").pump(800);
        assertEquals(0, game("state"));
        assertEquals(2, playerState((GameData) field(FrameWork.class, null, "menuSound")));
    }

    @Test
    public void exitEndsTheMidletAndFinishesTheActivity() {
        toMenu();
        // Up from row 1 wraps to row 7, whose selection ends the MIDlet and finishes the activity.
        phone.key("DPAD_UP").key("DPAD_CENTER").until(() -> phone.activity.isFinishing(), 5000);
    }
}
