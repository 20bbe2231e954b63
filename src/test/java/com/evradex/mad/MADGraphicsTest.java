/*
 * Checks text placement and clipped image drawing on a 32-bit Bitmap. draw paints "HHH" either
 * through MADGraphics.drawString or through Graphics.drawString with an anchor. It scans every
 * pixel for ink and returns the bounding box that the tests compare with the anchor point.
 */
package com.evradex.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.evradex.MidpTestRunner;

@RunWith(MidpTestRunner.class)
public class MADGraphicsTest {

    /**
     * Text lands where its MIDP anchor puts it: MADGraphics' own text at the top left of its
     * point, and the anchors the game passes, HCENTER | TOP (17) and BOTTOM | RIGHT (40).
     */
    @Test
    public void textLandsAtItsAnchor() {
        int[] ink = draw(0, 20, 30);
        // With MADGraphics' own call, the ink starts at most 2 px right of x and at most 5 px
        // below y.
        assertTrue(ink[0] >= 20 && ink[0] <= 22 && ink[1] >= 30 && ink[1] <= 35);

        ink = draw(17, 100, 30);
        // With HCENTER | TOP, the middle of the ink, (left + right) / 2, lies within 2 px of x =
        // 100.
        assertTrue(Math.abs((ink[0] + ink[2]) / 2 - 100) <= 2 && ink[1] >= 30 && ink[1] <= 35);

        ink = draw(40, 180, 90);
        // With BOTTOM | RIGHT, the ink ends just left of and above the point: right edge 176 to
        // 179, bottom edge 83 to 89.
        assertTrue(ink[2] >= 176 && ink[2] < 180 && ink[3] >= 83 && ink[3] < 90);
    }

    /** A region starting left of and above the image draws only its part on the image, where that part lies. */
    @Test
    public void regionBeforeTheImageDrawsOnlyItsPartOnTheImage() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        MADGraphics.drawImage(new Graphics(bitmap), Image.createImage(10, 10), -4, -3, 10, 10, 0, 20, 0, 20);
        // A new mutable Image is white in MIDP, so opaque white 0xFFFFFFFF marks the drawn part.
        assertEquals(0xFFFFFFFF, bitmap.getPixel(24, 3));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(29, 9));
        // These two points lie just left of and just above the white part, and a value of 0 means
        // they were left transparent.
        assertEquals(0, bitmap.getPixel(23, 5));
        assertEquals(0, bitmap.getPixel(26, 2));
    }

    /** Draws "HHH" at x, y and gives the box of its ink: left, top, right, bottom. */
    private static int[] draw(int anchor, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Graphics g = new Graphics(bitmap);
        if (anchor == 0) {
            MADGraphics.drawString(g, "HHH", x, y, 0);
        } else {
            g.drawString("HHH", x, y, anchor);
        }
        // The box starts inverted (200, 100, -1, -1), so the first inked pixel sets all four
        // edges. With no ink it stays inverted.
        int[] box = { 200, 100, -1, -1 };
        for (int j = 0; j < 100; j++) {
            for (int i = 0; i < 200; i++) {
                // Only alpha above 128 counts as ink, which leaves out faint anti-aliased edges.
                if ((bitmap.getPixel(i, j) >>> 24) > 128) {
                    box[0] = Math.min(box[0], i);
                    box[1] = Math.min(box[1], j);
                    box[2] = Math.max(box[2], i);
                    box[3] = Math.max(box[3], j);
                }
            }
        }
        return box;
    }
}
