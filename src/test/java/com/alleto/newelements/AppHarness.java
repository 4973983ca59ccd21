package com.alleto.newelements;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import game.Assets;
import game.BackgroundScroller;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import server.GameServer;
import support.HttpRequest;

/**
 * The app as the Robolectric tests drive it: MainActivity started with a splash result, its
 * resources loaded on a GameThread that the test steps itself, touches followed by steps of the
 * loop, and the main looper idled.
 */
public class AppHarness {
    public final GameServer server;
    public MainActivity activity;
    public GameContext g;
    public GameThread thread;

    private AppHarness(GameServer server) {
        this.server = server;
        // The address is static and shared by the whole process. close clears it, so each test
        // must call close or later tests inherit it.
        HttpRequest.localServer = server == null ? "localhost:9" : server.address();
    }

    /** Requests go to a new stand-in server. */
    public static AppHarness withServer() throws IOException {
        return new AppHarness(new GameServer(0));
    }

    /** Requests go to a port that refuses them. */
    public static AppHarness offline() {
        return new AppHarness(null);
    }

    public void close() {
        HttpRequest.localServer = null;
        if (server != null) server.stop();
    }

    /** Starts MainActivity and hands it the splash step's result. */
    public AppHarness start(int result, int width, int height) {
        return onResult(Robolectric.buildActivity(MainActivity.class).setup().get(), result, width, height);
    }

    public AppHarness onResult(MainActivity activity, int result, int width, int height) {
        this.activity = activity;
        activity.onResult(result, width, height);
        g = ReflectionHelpers.getField(activity, "gameContext");
        return this;
    }

    /**
     * Loads sprites, fonts and layout on a new GameThread, which stays marked running (so no
     * surface starts another), and turns sound off.
     */
    public AppHarness load() {
        thread = new GameThread(activity.gameView, g);
        thread.setRunning(true);
        ReflectionHelpers.callInstanceMethod(thread, "loadResources");
        g.background = new BackgroundScroller(g);
        g.soundOn = false;
        return this;
    }

    /** Marks the thread stopped and waits for the background strips to be rendered. */
    public AppHarness stopAndAwaitBackground() throws InterruptedException {
        thread.setRunning(false);
        // Waits at most 1000 × 10 ms and does not fail if the strips never become ready, unlike
        // await.
        for (int i = 0; i < 1000 && !g.background.isReady(); i++) Thread.sleep(10);
        return this;
    }

    /** Makes the screen current and draws it until its hit areas are laid out. */
    public void show(GameLogic screen) throws InterruptedException {
        g.currentElement = screen;
        Canvas canvas = new Canvas(Bitmap.createBitmap(Assets.screenWidth, Assets.screenHeight, Bitmap.Config.ARGB_8888));
        // Hit areas exist only once drawContent has run. After about 5 s it gives up without
        // failing, and a later hitAreas.get then throws.
        for (int i = 0; i < 500 && !screen.hasHitAreas(); i++) {
            screen.drawContent(canvas);
            Thread.sleep(10);
        }
    }

    /** Shows the screen and touches the middle of its hit area i. */
    public void tap(GameLogic screen, int i) throws InterruptedException {
        show(screen);
        touchMiddle(screen.hitAreas.get(i));
    }

    /** Touches the middle of hit area i of the current screen. */
    public void tap(int i) {
        touchMiddle(g.currentElement.hitAreas.get(i));
    }

    private void touchMiddle(int[] r) {
        // r is left, top, right, bottom. {100, 200, 300, 260} is touched at (200, 230).
        touch((r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f);
    }

    public void touch(float x, float y) {
        gesture(1, new float[] {x, y});
    }

    /** Touches down on the first point, moves through the others, lifts on the last, then steps and idles. */
    public void gesture(int steps, float[]... points) {
        for (int i = 0; i < points.length; i++)
            activity.gameView.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        float[] last = points[points.length - 1];
        // The lift repeats the last point, so a single point makes a down and up there: a tap.
        activity.gameView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, last[0], last[1], 0));
        // The loop steps first, so anything it posts to the main looper runs in the idle that
        // follows.
        step(steps);
        idle();
    }

    public void step(int steps) {
        for (int i = 0; i < steps; i++)
            thread.step();
    }

    /** Runs the main looper's tasks due within the next second. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Idles the main looper, moving its clock on by tick each time, until done holds or two minutes pass. */
    public static void await(Duration tick, BooleanSupplier done) throws InterruptedException {
        // The limit is two minutes of wall time, while the looper's clock moves by tick each
        // round. Fails if done never holds.
        long end = System.currentTimeMillis() + 120000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(tick);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
