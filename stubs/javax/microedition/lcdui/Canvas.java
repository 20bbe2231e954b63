/* Project stand-in for the MIDP 2 javax.microedition.lcdui.Canvas, built on Android. */
package javax.microedition.lcdui;

import android.os.Looper;

import com.evradex.android.NeoMADMIDletActivity;
import com.evradex.android.lcdui.CanvasView;

import javax.microedition.media.control.VideoControl;

/**
 * A Canvas is shown by the activity's CanvasView, which calls the do* entries on the UI thread
 * with the key codes it makes: the character of the key, else the negated Android key code, and
 * -8 for delete.
 */
public abstract class Canvas extends Displayable {

    public static final int UP = 1;
    public static final int DOWN = 6;
    public static final int LEFT = 2;
    public static final int RIGHT = 5;
    public static final int FIRE = 8;

    /** How long serviceRepaints waits at most for the asked paint, in ms. */
    private static final long PAINT_WAIT = 300;

    /**
     * The codes CanvasView sends for the keys that have a MIDP name, with that name and game
     * action: the d-pad and Enter, the soft keys (Menu is the left one), delete and clear, back,
     * call and end call.
     */
    private static final int[] KEY_CODES = { -19, -20, -21, -22, -23, 10, -1, -82, -2, -8, -28, -4, -5, -6 };
    private static final String[] KEY_NAMES = { "up", "down", "left", "right", "select", "select", "soft1", "soft1",
            "soft2", "clear", "clear", "back", "send", "end" };
    private static final int[] KEY_ACTIONS = { UP, DOWN, LEFT, RIGHT, FIRE, FIRE, 0, 0, 0, 0, 0, 0, 0, 0 };

    private int paintsAsked = 0;
    private int paintsDone = 0;

    private VideoControl videoControl;

    protected Canvas() {
    }

    protected abstract void paint(Graphics g);

    protected void keyPressed(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void sizeChanged(int w, int h) {
    }

    /**
     * CanvasView paints into an off-screen bitmap and then copies it to the screen.
     */
    public boolean isDoubleBuffered() {
        return true;
    }

    public String getKeyName(int keyCode) {
        for (int i = 0; i < KEY_CODES.length; i++) {
            if (KEY_CODES[i] == keyCode) {
                return KEY_NAMES[i];
            }
        }
        if (keyCode <= 0) {
            throw new IllegalArgumentException("unknown key code " + keyCode);
        }
        return String.valueOf((char) keyCode);
    }

    public int getGameAction(int keyCode) {
        for (int i = 0; i < KEY_CODES.length; i++) {
            if (KEY_CODES[i] == keyCode) {
                return KEY_ACTIONS[i];
            }
        }
        return 0;
    }

    /**
     * The CanvasView always fills the activity, so there is nothing to change.
     */
    public void setFullScreenMode(boolean mode) {
    }

    public void repaint() {
        synchronized (this) {
            paintsAsked++;
        }
        getCanvasView().flushGraphics();
    }

    /**
     * CanvasView always repaints the whole canvas.
     */
    public void repaint(int x, int y, int width, int height) {
        repaint();
    }

    /**
     * Waits until the paints asked so far are done, at most PAINT_WAIT ms (a paint never comes
     * when the surface is gone). On the UI thread, which runs the paint, it returns at once.
     */
    public void serviceRepaints() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        synchronized (this) {
            long end = System.currentTimeMillis() + PAINT_WAIT;
            long left = PAINT_WAIT;
            while (paintsDone < paintsAsked && left > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return;
                }
                left = end - System.currentTimeMillis();
            }
        }
    }

    public void setVideoControl(VideoControl videoControl) {
        this.videoControl = videoControl;
    }

    public void doPaint(Graphics g) {
        int asked;
        synchronized (this) {
            asked = paintsAsked;
        }
        paint(g);
        synchronized (this) {
            paintsDone = asked;
            notifyAll();
        }
    }

    public void doKeyPressed(int keyCode) {
        keyPressed(keyCode);
    }

    public void doKeyRepeated(int keyCode) {
        keyRepeated(keyCode);
    }

    public void doKeyReleased(int keyCode) {
        keyReleased(keyCode);
    }

    public void doPointerPressed(int x, int y) {
        pointerPressed(x, y);
    }

    public void doPointerDragged(int x, int y) {
        pointerDragged(x, y);
    }

    public void doPointerReleased(int x, int y) {
        pointerReleased(x, y);
    }

    public void doSizeChanged(int w, int h) {
        sizeChanged(w, h);
    }

    private static CanvasView getCanvasView() {
        return NeoMADMIDletActivity.DEFAULT_ACTIVITY.canvasView;
    }
}
