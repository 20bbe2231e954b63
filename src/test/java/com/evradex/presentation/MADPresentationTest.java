/*
 * Exercises the presentation widgets directly, without a running game. Layouts are checked for
 * focus and background fill into a Bitmap. Windows are checked for keeping a zero width through
 * paints, and text areas for their maximum length and scrolling. The scroll test reads the private
 * m_start_line by reflection around key presses and timer ticks.
 */
package com.evradex.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.evradex.MidpTestRunner;
import com.evradex.mad.MADFont;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The text widgets and their base: layouts, windows and text areas. */
@RunWith(MidpTestRunner.class)
public class MADPresentationTest {

    @Test
    public void layoutTakesFocus() {
        MADLayout layout = new MADLayout();
        layout.setFocused(true);
        // setFocused is seen through the m_focused field rather than through a getter.
        assertTrue(layout.m_focused);
    }

    @Test
    public void backgroundIsPaintedInTheGivenColour() {
        MADLayout layout = new MADLayout();
        layout.setWidth(10);
        layout.setHeight(10);
        layout.setBgColor(0xFF0000);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        layout.paint(new Graphics(bitmap));
        // The RGB colour 0xFF0000 is painted as opaque red 0xFFFF0000; (5, 5) lies inside the
        // 10x10 layout.
        assertEquals(0xFFFF0000, bitmap.getPixel(5, 5));
    }

    /** A window sized by its view keeps its 0 x 0 frame when painted, on the clip or off it. */
    @Test
    public void windowKeepsItsFrameWhenPainted() {
        MADWindow window = new MADWindow();
        window.setPosition(10, 10);
        window.setWidth(30);
        window.setHeight(30);
        Graphics g = new Graphics(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        window.paint(g);
        assertEquals(0, window.m_width);
        // The clip 60..80 lies wholly outside the window's 10..40 square, which covers the
        // off-clip paint.
        g.setClip(60, 60, 20, 20);
        window.paint(g);
        assertEquals(0, window.m_width);
    }

    @Test
    public void textAreaTakesTheGivenMaxLength() {
        MADTextArea area = new MADTextArea("", 1);
        area.setMaxTextLength(20);
        assertEquals(20, area.getMaxTextLength());
    }

    /** A read-only area (mode 2, with 4) that the user scrolls up stays there on the next tick. */
    @Test
    public void readOnlyAreaStaysWhereItIsScrolled() throws Exception {
        // Mode 2 | 4 is 6. Four text lines in an area two font heights tall leave room to scroll
        // by two lines.
        MADTextArea area = new MADTextArea("a\nb\nc\nd", 2 | 4);
        area.setWidth(100);
        area.setHeight(2 * MADFont.getDefaultFont().getHeight());
        // m_start_line is the first line shown; it is private, so it is read by reflection.
        Field start = MADTextArea.class.getDeclaredField("m_start_line");
        start.setAccessible(true);
        // Two presses of key -2 move the start line from 0 to 2. Key -1 later moves it back to 1.
        area.keyPressed(-2);
        area.keyPressed(-2);
        // The timer tick runs between the key and the read, to check that it does not reset the
        // scroll.
        area.onTimerTick();
        assertEquals(2, start.getInt(area));
        area.keyPressed(-1);
        area.onTimerTick();
        assertEquals(1, start.getInt(area));
    }
}
