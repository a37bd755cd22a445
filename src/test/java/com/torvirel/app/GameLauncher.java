/*
 * Drives a Robolectric-started game activity and saves what it shows, and lends its static helpers
 * to PopPActivityStartTest. launch picks the activity class, applies the TV configuration if
 * asked, sizes ShadowEglImpl's surface to the display, builds the activity, finds its
 * GameSurfaceView and shows its surface, then plays each step followed by a snapshot. waitForView
 * stores the activity's engine in a static field that runFor reads to follow game time; until that
 * is set, runFor counts the clock alone. Every step ends by running the main looper, so the game's
 * posted view changes land before the next snapshot.
 */
package com.torvirel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.b.e.engine.GameEngine;
import com.framework.android.activity.BaseActivity;
import com.game.platform.view.canvas.GameSurfaceView;
import com.torvirel.app.gl.EglTestRunner;
import com.torvirel.app.gl.ShadowEglImpl;
import com.torvirel.app.gl.ShadowGles20Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game in Robolectric, the way the host starts it, and plays a list of input steps:
 * "tap X Y", "drag X0 Y0 X1 Y1", "key back" and "wait MS" (of game time, see runFor), one a line, from the file named by -Dsteps (none without
 * it; the launch script saves standard input to a file, as the test JVM cannot read it). After the start and after each step, what the screen shows is written to
 * target/screens/ as a PNG. -Dactivity=PopPActivityTV starts the TV activity
 * as a TV host does (television UI mode, landscape screen); its steps are remote keys ("key dpad_down",
 * "key dpad_center"). Not part of the
 * test suite (its name matches no test pattern); see the README for the command.
 */
@RunWith(EglTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h640dp-port-mdpi", shadows = {ShadowEglImpl.class, ShadowGles20Device.class})
public class GameLauncher {

    /** The screen a TV host starts the TV activity on: landscape, in television mode. */
    static final String TV_SCREEN = "w960dp-h540dp-land-television-mdpi";

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "PopPActivity");
        // A name that is no Activity subclass fails here with ClassCastException, before anything
        // is started.
        Class<? extends Activity> type = Class.forName("com.torvirel.app." + name).asSubclass(Activity.class);
        List<String> steps = readSteps(System.getProperty("steps"));
        File out = new File("target/screens");
        out.mkdirs();

        // The TV configuration has to be in place before the display metrics are read and the
        // activity is built, so both come up landscape.
        if (name.endsWith("TV")) {
            startAsTv();
        }
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        ShadowEglImpl.surfaceWidth = screen.widthPixels;
        // At mdpi a dp is a pixel, so the surface is 480 by 640, or 960 by 540 on the TV screen.
        ShadowEglImpl.surfaceHeight = screen.heightPixels;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        try {
            Activity activity = controller.get();
            GameSurfaceView view = waitForView(activity, 5000);
            showSurface(view);
            runFor(1000);
            snapshot(view, new File(out, name + "-0-start.png"));
            int n = 1;
            for (String step : steps) {
                play(activity, view, step.trim().split("\\s+"));
                // For the default activity, a second step "tap 240 320" is saved as
                // PopPActivity-2-tap_240_320.png.
                snapshot(view, new File(out, name + "-" + n++ + "-" + step.trim().replace(' ', '_') + ".png"));
            }
        } finally {
            // Runs even when a step throws, so the activity is always taken down.
            controller.pause().stop().destroy();
        }
    }

    /** What a TV host gives the activity it starts: a television screen and UI mode. */
    static void startAsTv() {
        RuntimeEnvironment.setQualifiers(TV_SCREEN);
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    static List<String> readSteps(String file) throws Exception {
        List<String> steps = new ArrayList<>();
        if (file == null) {
            return steps;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                // Blank lines and lines whose first non-blank character is # are skipped; kept
                // lines stay untrimmed, as play trims them.
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    steps.add(line);
                }
            }
        }
        return steps;
    }

    /** The game last started, whose own time runFor follows. */
    private static GameEngine engine;

    /** The game time that the engine has run (GameEngine.runFrame adds a frame interval a frame). */
    private static long gameTime() {
        try {
            Field elapsed = GameEngine.class.getDeclaredField("totalElapsedMs");
            elapsed.setAccessible(true);
            // engine must already be set, which runFor checks before calling here; a renamed field
            // surfaces as IllegalStateException.
            return elapsed.getLong(engine);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, which the game thread posts its view changes to, for ms of the clock
     * and of the game's time: where the game runs slower than the clock, for up to five times ms.
     */
    static void runFor(long ms) throws InterruptedException {
        long start = engine == null ? 0 : gameTime();
        // The deadline is taken before the first clock run, so five times ms covers that run too:
        // for ms 1000, the wait ends 5000 ms of clock after the call even if game time has
        // advanced only 600.
        long end = System.currentTimeMillis() + 5 * ms;
        runForClock(ms);
        // With ms 0 the first pass idles once and this condition is false at once, which playRound
        // uses as one short turn of the looper.
        while (engine != null && gameTime() - start < ms && System.currentTimeMillis() < end) {
            runForClock(10);
        }
    }

    /** Runs the main looper for ms of the clock alone, as a finger's press lasts (input is stamped with the clock). */
    private static void runForClock(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The do-while idles at least once even for ms 0, and the sleep gives the game thread time
        // to post between idles.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    static GameSurfaceView waitForView(Activity activity, long ms) throws InterruptedException {
        // Set first, so the waits below already follow game time; the activity has to be a
        // BaseActivity.
        engine = ((BaseActivity) activity).getGame();
        long end = System.currentTimeMillis() + ms;
        while (true) {
            GameSurfaceView view = find(activity.getWindow().getDecorView());
            // The time is checked after each search, so the last look comes at or after the
            // deadline.
            if (view != null || System.currentTimeMillis() > end) {
                if (view == null) {
                    throw new IllegalStateException("the game showed no view");
                }
                return view;
            }
            runFor(50);
        }
    }

    // Depth first over children in index order; the first match wins and null means none.
    static GameSurfaceView find(View view) {
        if (view instanceof GameSurfaceView) {
            return (GameSurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GameSurfaceView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the system does once a surface view is laid out: its surface is made and sized. */
    static void showSurface(GameSurfaceView view) {
        View root = view.getRootView();
        view.surfaceCreated(view.getHolder());
        // Sized from the root view, so the activity must be laid out first; an unlaid root passes
        // zero sizes.
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, root.getWidth(), root.getHeight());
    }

    static void play(Activity activity, GameSurfaceView view, String[] step) throws InterruptedException {
        switch (step[0]) {
            case "tap": {
                float x = Float.parseFloat(step[1]), y = Float.parseFloat(step[2]);
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // The press lasts 100 ms of clock, matching the up event's time of t + 100; game
                // time is not waited for here.
                runForClock(100);
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
                // 700 ms of game time let the game answer the tap before a snapshot.
                runFor(700);
                break;
            }
            case "drag": {
                float x0 = Float.parseFloat(step[1]), y0 = Float.parseFloat(step[2]);
                float x1 = Float.parseFloat(step[3]), y1 = Float.parseFloat(step[4]);
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
                for (int i = 1; i <= 10; i++) {
                    runForClock(30);
                    // Move i sits i tenths of the way along: dragging from 0,0 to 100,200, move 3
                    // is at 30,60 and stamped t + 90.
                    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE,
                            x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
                }
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x1, y1, 0));
                runFor(700);
                break;
            }
            case "key": {
                // "dpad_center" becomes KEYCODE_DPAD_CENTER before the lookup; back is named
                // directly.
                int code = "back".equals(step[1]) ? KeyEvent.KEYCODE_BACK : KeyEvent.keyCodeFromString("KEYCODE_" + step[1].toUpperCase());
                // Sent to the activity rather than the view, so the activity's own key handling
                // takes part.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                runFor(700);
                break;
            }
            case "wait":
                runFor(Long.parseLong(step[1]));
                break;
            default:
                // An unknown step stops launch; its finally block still destroys the activity.
                throw new IllegalArgumentException("unknown step: " + String.join(" ", step));
        }
    }

    /**
     * The frame the GL device showed last (opaque, as the surface is shown), or what the view draws
     * on a canvas while GL has shown none.
     */
    static void snapshot(GameSurfaceView view, File file) throws Exception {
        int[] size = new int[2];
        // size receives the frame's width and height; a null frame means GL has shown nothing yet.
        int[] frame = ShadowGles20Device.shownFrame(size);
        Bitmap bitmap;
        if (frame != null) {
            for (int i = 0; i < frame.length; i++) {
                // Sets the alpha byte: 0x00336699 becomes 0xff336699, so the PNG keeps no
                // transparency from the frame.
                frame[i] |= 0xff000000;
            }
            bitmap = Bitmap.createBitmap(frame, size[0], size[1], Bitmap.Config.ARGB_8888);
        } else {
            View root = view.getRootView();
            // createBitmap rejects a zero width or height, so an unlaid view still gets a 1 by 1
            // bitmap.
            bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            // Drawing holds the holder's monitor, so it does not overlap other code that
            // synchronizes on the same holder.
            synchronized (view.getHolder()) {
                view.drawCanvas(new Canvas(bitmap));
            }
        }
        try (OutputStream o = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
