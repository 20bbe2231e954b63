/* Project stand-in for the MIDP 2 javax.microedition.lcdui.Font, built on Android. */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A MIDP font on an Android Typeface and text size, measured through its Paint. Small, medium and
 * large are 12, 14 and 18 pixels.
 */
public class Font {

    public static final int FACE_SYSTEM = 0;
    public static final int FACE_MONOSPACE = 32;
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_LARGE = 16;

    private static final int SIZE_MEDIUM = 0;

    private static Font defaultFont;

    private final int size;

    /** Carries the typeface and text size; Graphics copies them to draw. */
    final Paint paint = new Paint();

    private Font(int face, int style, int size) {
        this.size = size;
        Typeface family = face == FACE_MONOSPACE ? Typeface.MONOSPACE : Typeface.DEFAULT;
        // Only the bold bit of style is read, so italic (2) and underlined (4), which MIDP
        // defines, are dropped.
        paint.setTypeface(Typeface.create(family, (style & STYLE_BOLD) != 0 ? Typeface.BOLD : Typeface.NORMAL));
        paint.setTextSize(size == SIZE_SMALL ? 12 : size == SIZE_LARGE ? 18 : 14);
    }

    /**
     * Any face, style or size is taken, where MIDP throws IllegalArgumentException for one it does
     * not define.
     */
    public static Font getFont(int face, int style, int size) {
        return new Font(face, style, size);
    }

    public static synchronized Font getDefaultFont() {
        if (defaultFont == null) {
            defaultFont = new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
        }
        return defaultFont;
    }

    public int getSize() {
        return size;
    }

    /**
     * From the top of the highest character to the bottom of the lowest.
     */
    public int getHeight() {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return metrics.descent - metrics.ascent;
    }

    public int stringWidth(String str) {
        return (int) Math.ceil(paint.measureText(str));
    }

    public int substringWidth(String str, int offset, int len) {
        return (int) Math.ceil(paint.measureText(str, offset, offset + len));
    }
}
