/*
 * Hosts a MIDP Canvas on an Android SurfaceView. The MIDlet draws through a Graphics into an
 * off-screen RGB_565 bitmap, and flushGraphics queues a UI-thread pass that has the MIDP canvas
 * paint into that bitmap and then copies it onto the surface. The surface callbacks build the
 * bitmap when the surface appears, rebuild it when the size changes, and track whether the surface
 * exists. Key, touch and size events are passed to the MIDP canvas while the surface holder's lock
 * is held, the same lock used around building the bitmap and copying it to screen.
 */
package com.evradex.android.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.evradex.android.NeoMADMIDletActivity;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class CanvasView extends SurfaceView {

    /**
     * Off-screen image that the MIDP Graphics draws into; it is replaced whenever the cache is
     * rebuilt.
     */
    private Bitmap bitmapCache;

    private boolean created = false;

    /**
     * Set when a refresh is queued and cleared at the end of flushCache, so repeated flushGraphics
     * calls before the UI thread runs queue only one refresh.
     */
    private volatile boolean doFlush = false;

    private Graphics graphics;

    private Canvas midpCanvas;

    private SurfaceHolder surfaceHolder;

    /**
     * Last canvas locked from the surface; surfaceChanged also reads its size to decide whether to
     * rebuild.
     */
    private android.graphics.Canvas androidCanvas = null;

    public CanvasView(Context context) {
        super(context);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        surfaceHolder = getHolder();
        surfaceHolder.setFormat(PixelFormat.OPAQUE);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Rebuilds only when the new size differs from the last locked canvas. While no
                // canvas has been locked yet (null) nothing happens here, because surfaceCreated
                // builds the cache.
                if (androidCanvas != null && (width != androidCanvas.getWidth() || height != androidCanvas.getHeight())) {
                    createCache(holder, width, height);
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                createCache(holder);
                created = true;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                created = false;
            }

        });

    }

    private void createCache(SurfaceHolder holder) {
        // Passing -1 for both sizes makes createCache take them from the locked surface canvas.
        createCache(holder, -1, -1);
    }

    private void createCache(SurfaceHolder holder, int width, int height) {
        try {
            // Locking the whole surface (null dirty rect) gives its current size. The canvas is
            // posted back in the finally block even if building the bitmap fails.
            androidCanvas = holder.lockCanvas(null);

            synchronized (holder) {
                // A size below 1 falls back to the surface's own size. For example, surfaceChanged
                // with 480x800 builds a 480x800 bitmap, while createCache(holder) on a 320x480
                // surface builds 320x480.
                bitmapCache = Bitmap.createBitmap(width < 1 ? androidCanvas.getWidth() : width, height < 1 ? androidCanvas.getHeight() : height,
                    Bitmap.Config.RGB_565);
                // A new Graphics is made over the new bitmap, and getGraphics returns it from then
                // on.
                graphics = new Graphics(bitmapCache);
            }
        } finally {
            holder.unlockCanvasAndPost(androidCanvas);
        }
    }

    /**
     * Runs on the UI thread through refreshRunnable. It resets the Graphics, lets the MIDP canvas
     * paint into the bitmap, then draws the bitmap onto the surface at 0,0. Paint errors are
     * printed and the copy still happens; any other failure is dropped.
     */
    private void flushCache() {
        if (graphics != null) {
            try {
                graphics.reset();

                try {
                    if (midpCanvas != null) {
                        midpCanvas.doPaint(graphics);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                androidCanvas = surfaceHolder.lockCanvas(null);

                synchronized (surfaceHolder) {
                    androidCanvas.drawBitmap(bitmapCache, 0, 0, null);
                }
            } catch (Exception e) {
            } finally {
                if (androidCanvas != null) {
                    surfaceHolder.unlockCanvasAndPost(androidCanvas);
                }
            }

        }

        // Cleared whether or not a Graphics existed, so a later flushGraphics can queue again.
        doFlush = false;
    }

    private final Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            flushCache();
        }
    };

    /**
     * Maps an Android key to a MIDP code. It uses the Unicode character the key produces with the
     * current meta state, and otherwise the negated Android key code. For example, 'a' gives 97,
     * and delete (67) gives -67, which becomes -8.
     */
    private int translateKeyCode(int keyCode, KeyEvent event) {
        int key = event.getUnicodeChar(event.getMetaState());

        if (key == 0) {
            // No printable character: pass the negated Android key code
            key = -keyCode;
        }
        // Negated KEYCODE_DEL becomes the MIDP backspace code
        return key == -67 ? -8 : key;
    }

    /**
     * Because the method is synchronized and checks doFlush, only one refresh is pending at a
     * time. Calls made while one is queued are absorbed, since that pass paints whatever state
     * exists when it runs.
     */
    public synchronized void flushGraphics() {
        if (!doFlush) {
            doFlush = true;
            NeoMADMIDletActivity.DEFAULT_ACTIVITY.runOnUiThread(refreshRunnable);
        }
    }

    /**
     * @return the graphics
     */
    public Graphics getGraphics() {
        return graphics;
    }

    public Canvas getMIDPCanvas() {
        return midpCanvas;
    }

    public boolean isCreated() {
        return created;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        synchronized (surfaceHolder) {
            try {
                if (midpCanvas != null) {
                    int key = translateKeyCode(keyCode, event);

                    // -4 is the negated Android back key code
                    if (key == -4 && event.getRepeatCount() > 10) {
                        // Force exit on MIDP key back long press
                        NeoMADMIDletActivity.DEFAULT_ACTIVITY.finish();
                    }

                    // A repeat count of 0 is the first press; later auto-repeats of a held key go
                    // to doKeyRepeated.
                    if (event.getRepeatCount() <= 0) {
                        midpCanvas.doKeyPressed(key);
                    } else {
                        midpCanvas.doKeyRepeated(key);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Returning false leaves the key unconsumed, so it goes on to the default handling.
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        synchronized (surfaceHolder) {
            try {
                if (midpCanvas != null) {
                    midpCanvas.doKeyReleased(translateKeyCode(keyCode, event));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        synchronized (surfaceHolder) {
            try {
                if (midpCanvas != null) {
                    midpCanvas.doSizeChanged(w, h);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        synchronized (surfaceHolder) {
            try {
                if (midpCanvas != null) {
                    // Coordinates are rounded to whole pixels, e.g. 10.5 becomes 11.
                    int eventX = Math.round(event.getX());
                    int eventY = Math.round(event.getY());

                    // Other actions, such as cancel, reach no MIDP callback but are still reported
                    // as handled. Returning true on DOWN is what makes Android deliver the later
                    // MOVE and UP events.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            midpCanvas.doPointerPressed(eventX, eventY);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            midpCanvas.doPointerDragged(eventX, eventY);
                            break;
                        case MotionEvent.ACTION_UP:
                            midpCanvas.doPointerReleased(eventX, eventY);
                            break;
                    }

                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // With no MIDP canvas, or after an error, the touch is not consumed.
            return false;
        }
    }

    /**
     * Until this is set, input events are ignored and flushCache paints nothing from MIDP.
     */
    public void setMIDPCanvas(Canvas canvas) {
        midpCanvas = canvas;
    }

}
