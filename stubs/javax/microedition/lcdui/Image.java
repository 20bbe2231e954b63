/* Project stand-in for the MIDP 2 javax.microedition.lcdui.Image, built on Android. */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * An image on an Android Bitmap. Decoded images are immutable; created ones are mutable and
 * drawn into through getGraphics.
 */
public class Image {

    final Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * A mutable image, all white.
     */
    public static Image createImage(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return new Image(bitmap);
    }

    /**
     * Decodes an image file (PNG) held in data from offset, length bytes long.
     */
    public static Image createImage(byte[] data, int offset, int length) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
        if (bitmap == null) {
            throw new IllegalArgumentException("image data cannot be decoded");
        }
        return new Image(bitmap);
    }

    /**
     * Throws IllegalStateException for an immutable image, as Android's Canvas does.
     */
    public Graphics getGraphics() {
        return new Graphics(bitmap);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
