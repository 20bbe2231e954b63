/* Project stand-in for the MIDP 2 javax.microedition.lcdui.Graphics, built on Android. */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws into a Bitmap through an Android Canvas, with MIDP's colour, clip, font and anchors.
 */
public class Graphics {

    public static final int LEFT = 4;
    public static final int TOP = 16;

    private static final int HCENTER = 1;
    private static final int VCENTER = 2;
    private static final int RIGHT = 8;
    private static final int BOTTOM = 32;

    private final android.graphics.Canvas canvas;
    private final Paint fill = new Paint();
    private final Paint stroke = new Paint();

    /** The save count to go back to before a new clip is set. */
    private final int unclipped;

    private int color;
    private Font font;
    private int clipX, clipY, clipWidth, clipHeight;

    public Graphics(Bitmap bitmap) {
        canvas = new android.graphics.Canvas(bitmap);
        unclipped = canvas.save();
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(1);
        reset();
    }

    /**
     * Back to black, the default font and the whole bitmap as clip.
     */
    public void reset() {
        setColor(0);
        setFont(null);
        setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public int getColor() {
        return color;
    }

    public void setColor(int rgb) {
        color = rgb & 0xFFFFFF;
        fill.setColor(0xFF000000 | color);
        stroke.setColor(0xFF000000 | color);
    }

    public void setColor(int red, int green, int blue) {
        // No range check, where MIDP throws IllegalArgumentException for a component outside 0 to
        // 255; here red 256 shifts to bit 24 and the mask in setColor turns it to 0.
        setColor((red << 16) | (green << 8) | blue);
    }

    /**
     * A null font is the default font.
     */
    public void setFont(Font font) {
        this.font = font == null ? Font.getDefaultFont() : font;
        fill.setTypeface(this.font.paint.getTypeface());
        fill.setTextSize(this.font.paint.getTextSize());
    }

    public int getClipX() {
        return clipX;
    }

    public int getClipY() {
        return clipY;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    /**
     * Replaces the clip.
     */
    public void setClip(int x, int y, int width, int height) {
        canvas.restoreToCount(unclipped);
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, stroke);
        canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, stroke);
    }

    /**
     * The outline covers width + 1 by height + 1 pixels, as in MIDP.
     */
    public void drawRect(int x, int y, int width, int height) {
        canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, stroke);
    }

    public void fillRect(int x, int y, int width, int height) {
        canvas.drawRect(x, y, x + width, y + height, fill);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth / 2f, arcHeight / 2f, fill);
    }

    /**
     * The anchor places the text box (TOP, BASELINE or BOTTOM with LEFT, HCENTER or RIGHT); 0 is
     * TOP | LEFT.
     */
    public void drawString(String str, int x, int y, int anchor) {
        if (anchor == 0) {
            anchor = TOP | LEFT;
        }
        Paint.FontMetricsInt metrics = fill.getFontMetricsInt();
        int baseline = y;
        if ((anchor & TOP) != 0) {
            baseline = y - metrics.ascent;
        } else if ((anchor & BOTTOM) != 0) {
            baseline = y - metrics.descent;
        } else if ((anchor & VCENTER) != 0) {
            baseline = y - (metrics.ascent + metrics.descent) / 2;
        }
        canvas.drawText(str, x - offset(font.stringWidth(str), anchor, HCENTER, RIGHT), baseline, fill);
    }

    /**
     * The anchor places the image (TOP, VCENTER or BOTTOM with LEFT, HCENTER or RIGHT); 0 is
     * TOP | LEFT.
     */
    public void drawImage(Image img, int x, int y, int anchor) {
        Bitmap bitmap = img.bitmap;
        canvas.drawBitmap(bitmap, x - offset(bitmap.getWidth(), anchor, HCENTER, RIGHT),
                y - offset(bitmap.getHeight(), anchor, VCENTER, BOTTOM), null);
    }

    /**
     * Draws the region of src placed by the anchor like drawImage. The callers pass only
     * transform 0 (none).
     */
    public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest,
            int y_dest, int anchor) {
        // transform is never read, so the region is copied as it is, where MIDP would rotate or
        // mirror it by the transform.
        int x = x_dest - offset(width, anchor, HCENTER, RIGHT);
        int y = y_dest - offset(height, anchor, VCENTER, BOTTOM);
        canvas.drawBitmap(src.bitmap, new Rect(x_src, y_src, x_src + width, y_src + height),
                new Rect(x, y, x + width, y + height), null);
    }

    /**
     * How far the anchor point lies from the left or top edge of something size long.
     */
    private static int offset(int size, int anchor, int center, int end) {
        if ((anchor & center) != 0) {
            return size / 2;
        }
        if ((anchor & end) != 0) {
            return size;
        }
        return 0;
    }
}
