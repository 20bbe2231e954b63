/*
 * Hosts the MIDlet activity under Robolectric and gives tests a scriptable phone: start builds the
 * activity and creates its drawing surface by hand, pump and until advance the main looper in real
 * time while the game's own threads run, and key, type, tap and drag dispatch Android input events
 * to the canvas view. ShadowScreen swaps every SurfaceView holder for a ScreenHolder that draws
 * into one bitmap, which screen and shot read back. Static reflective helpers expose the game's
 * private fields and methods. start must come before any input or screen call, since they all go
 * through activity.
 */
package com.solnebex.bubblebeat;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evradex.MidpTestRunner;
import com.evradex.android.lcdui.CanvasView;
import com.evradex.mad.MADCanvas;
import com.evradex.mad.MADlet;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The phone: does the Android host's part for the game through Robolectric and follows the steps
 * given in -Dplay (wait:MS key:NAME type:TEXT tap:X,Y drag:X,Y,X2,Y2 shot:NAME pause resume restart).
 * Tests use its start and input helpers to run the game the same way.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = Phone.SCREEN, shadows = Phone.ShadowScreen.class)
public class Phone {

    /**
     * The mdpi density makes one dp one pixel, so every coordinate the tests use is a pixel on a
     * 320 by 470 view.
     */
    public static final String SCREEN = "w320dp-h470dp-port-mdpi";

    /**
     * Set by start and replaced on each restart; after stop it still points at the destroyed
     * activity.
     */
    public ActivityController<BubbleBeatMIDletActivity> controller;

    public BubbleBeatMIDletActivity activity;

    @Test
    public void play() throws Exception {
        // With no -Dplay value the run waits 3 s and saves target/play/first.png.
        String play = System.getProperty("play", "");
        if (play.trim().length() == 0) {
            play = "wait:3000 shot:first";
        }
        start();
        // Steps are separated by any whitespace; an unknown step throws and ends the run before
        // stop is reached.
        for (String step : play.trim().split("\\s+")) {
            System.out.println("phone: " + step);
            step(step);
        }
        stop();
    }

    /** Starts the activity as Android does: create, start, resume, shown, window focus. */
    public Phone start() {
        // Media plays through ShadowMediaPlayer as the device: every source is a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // create below reads the view's width and height, so it runs only after visible() has
        // attached the view.
        controller = Robolectric.buildActivity(BubbleBeatMIDletActivity.class).create().start().resume().visible();
        controller.windowFocusChanged(true);
        activity = controller.get();
        CanvasView view = activity.canvasView;
        ((ScreenHolder) view.getHolder()).create(view);
        return this;
    }

    public void stop() {
        controller.pause().stop().destroy();
        // The pump gives the MIDlet's threads time to react to the destroy.
        pump(200);
    }

    /** Runs the main looper for ms of real time while the MIDlet's own threads run. */
    public Phone pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        long last = System.currentTimeMillis();
        do {
            long now = System.currentTimeMillis();
            // The looper moves on by the real time since the last round, at least 1 ms, so posted
            // delays fire about when they would on a device; the 5 ms sleep leaves room for the
            // game's threads. The do-while runs one round even for ms 0, and pump(20) takes about
            // four rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Runs the phone until done holds, failing after timeoutMs. */
    public Phone until(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is tested before any pumping, so one that already holds returns at once;
        // otherwise it is retried after every 20 ms pump, and the timeout error names the state
        // reached.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in state " + state());
            }
            pump(20);
        }
        return this;
    }

    /** The game's screen: FrameWork's frameState. */
    public static int state() {
        // frameState is static, hence the null owner.
        return (Integer) field(FrameWork.class, null, "frameState");
    }

    /** The running game. */
    public static FrameWork frameWork() {
        // The game is reached through the madlet field of the static MADlet.canvas.
        return (FrameWork) field(MADCanvas.class, MADlet.canvas, "madlet");
    }

    /** Calls a method of the game by its name, private or not. */
    public static Object call(Object obj, String name, Object... args) throws Exception {
        // Only methods declared on obj's own class are searched, and the first with the name is
        // invoked whatever its parameters, so overloads are not told apart.
        for (Method m : obj.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(obj, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A field of the game, private or not, of obj (or static when obj is null). */
    public static Object field(Class<?> c, Object obj, String name) {
        try {
            // Superclass fields are not searched; a missing name or an access failure becomes a
            // RuntimeException.
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(obj);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public void step(String step) throws Exception {
        // Splitting at the first colon keeps any later colons in arg: "tap:10,20" gives arg
        // "10,20" and n {10, 20}, and a step with no colon has an empty arg.
        String[] s = step.split(":", 2);
        String arg = s.length > 1 ? s[1] : "";
        String[] n = arg.split(",");
        if (s[0].equals("wait")) {
            pump(Long.parseLong(arg));
        } else if (s[0].equals("key")) {
            key(arg);
        } else if (s[0].equals("type")) {
            type(arg);
        } else if (s[0].equals("tap")) {
            tap(Integer.parseInt(n[0]), Integer.parseInt(n[1]));
        } else if (s[0].equals("drag")) {
            drag(Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]), Integer.parseInt(n[3]));
        } else if (s[0].equals("shot")) {
            shot(arg);
        } else if (s[0].equals("pause")) {
            controller.pause();
            pump(300);
        } else if (s[0].equals("resume")) {
            controller.resume();
            pump(300);
        } else if (s[0].equals("restart")) {
            stop();
            // restart replaces controller and activity, so later steps act on the new activity.
            start();
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** A key by its KeyEvent KEYCODE_ name (or number), pressed and released on the focused view. */
    public Phone key(String name) {
        // "dpad_center" becomes KEYCODE_DPAD_CENTER; an all-digit name is taken as a raw key code.
        int code = name.matches("\\d+") ? Integer.parseInt(name) : KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
        return key(code, 0);
    }

    private Phone key(int code, int meta) {
        CanvasView view = activity.canvasView;
        // Focus is requested first so that the dispatched events reach the canvas view.
        view.requestFocus();
        long t = SystemClock.uptimeMillis();
        // Both events share one time stamp; the 150 ms pumps after each give the game's threads
        // time to handle it.
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0, meta));
        pump(150);
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0, meta));
        return pump(150);
    }

    public Phone type(String text) {
        for (char c : text.toCharArray()) {
            if (Character.isLetter(c)) {
                // 'C' is sent as KEYCODE_A + 2 with both shift flags; characters other than
                // letters, digits and spaces are skipped.
                key(KeyEvent.KEYCODE_A + Character.toLowerCase(c) - 'a', Character.isUpperCase(c) ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0);
            } else if (Character.isDigit(c)) {
                key(KeyEvent.KEYCODE_0 + c - '0', 0);
            } else if (c == ' ') {
                key(KeyEvent.KEYCODE_SPACE, 0);
            }
        }
        return this;
    }

    public Phone tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        pump(120);
        touch(MotionEvent.ACTION_UP, x, y);
        return pump(200);
    }

    public Phone drag(int x, int y, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Five moves at fifths of the way, 40 ms apart: drag(100, 300, 200, 300) passes x 120,
        // 140, 160, 180 and 200 before the up.
        for (int i = 1; i <= 5; i++) {
            pump(40);
            touch(MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 5, y + (y2 - y) * i / 5);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        return pump(200);
    }

    private void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        activity.canvasView.dispatchTouchEvent(e);
        // The event came from obtain, so it is recycled once dispatched.
        e.recycle();
    }

    /** What the phone shows now. */
    public Bitmap screen() {
        // A copy, so frames drawn later into the holder's bitmap do not change a returned image.
        return ((ScreenHolder) activity.canvasView.getHolder()).screen.copy(Bitmap.Config.ARGB_8888, false);
    }

    public File shot(String name) throws Exception {
        // The path is relative to the working directory, and an existing file of that name is
        // overwritten.
        File f = new File("target/play/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("phone: screen saved as " + f);
        return f;
    }

    /** Robolectric's SurfaceView holder gives no canvas: this one locks a Canvas over a screen-sized bitmap. */
    @Implements(SurfaceView.class)
    public static class ShadowScreen extends ShadowSurfaceView {
        /**
         * One holder per shadowed view, so a view keeps its callbacks and bitmap for its whole
         * life.
         */
        private final ScreenHolder holder = new ScreenHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * Every lockCanvas gives a new Canvas over the same bitmap and unlockCanvasAndPost does
     * nothing, so drawing lands in screen at once; screen is null until create runs.
     */
    public static class ScreenHolder implements SurfaceHolder {
        private final List<Callback> callbacks = new ArrayList<>();
        Bitmap screen;

        void create(SurfaceView view) {
            screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            // A copy is iterated, so a callback may add or remove callbacks without breaking the
            // loop.
            for (Callback c : new ArrayList<>(callbacks)) {
                c.surfaceCreated(this);
                // surfaceChanged follows surfaceCreated with the view's size, the order Android
                // uses once a surface exists.
                c.surfaceChanged(this, android.graphics.PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
            }
        }

        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return new Canvas(screen); }
        @Override public Canvas lockCanvas(Rect dirty) { return new Canvas(screen); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, screen.getWidth(), screen.getHeight()); }
        @Override public Surface getSurface() { return null; }
    }
}
