/*
 * Boots MainActivity under Robolectric and walks it from the splash screen through the title
 * screen to the game picker, where tapping the sound cell turns sound off and saves that choice.
 * After the render thread has loaded the resources, the test stops the thread and drives the loop
 * itself. step() advances one loop iteration, draws the frame onto an off-screen 480x800 bitmap
 * and drains the main looper, so thread and view must be set before the first step. A second test
 * loads a sprite after a low-memory error and picks the widest logo that is not wider than a
 * target.
 */
package com.alleto.newelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

import app.graphics.BitmapSprite;
import game.Assets;
import game.SplashScreen;
import game.TitleScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import support.HttpRequest;
import support.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private GameThread thread;
    private GameMetrics view;
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

    @Test
    public void startRunsSplashToGamePickerWhoseSoundCellTogglesSound() throws Exception {
        // Set before the activity is built, so every request made during start-up goes to this
        // local address.
        HttpRequest.localServer = "localhost:9";
        // Clearing the stored preferences keeps earlier runs from changing the starting sound
        // state or the last game.
        PrefsStore.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The sleep gives background start-up work time to post its results before the main looper
        // is drained.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The splash step cannot lock a canvas here, so the test hands over its result.
        activity.onResult(1, 480, 800);
        view = activity.gameView;
        // gameContext is private, so it is read through reflection.
        GameContext game = ReflectionHelpers.getField(activity, "gameContext");
        assertTrue(game.currentElement instanceof SplashScreen);
        assertTrue(game.soundOn);

        // The surface arrives: the render thread starts and loads sprites, fonts and layout.
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
        thread = view.renderThread;
        waitFor(() -> game.resourcesLoaded);
        // At least 42 sprites must be loaded before frames are drawn.
        assertTrue(view.sprites.length >= 42);
        // From here the test runs the loop's steps itself and draws each frame, as the surface would.
        thread.setRunning(false);
        thread.join(5000);
        step();
        Thread.sleep(1100);
        // Moving startTime 5000 ms back makes the splash screen's display time look over; the
        // title screen gets 3000 ms the same way below.
        game.currentElement.startTime -= 5000;
        waitFor(() -> { step(); return game.currentElement instanceof TitleScreen; });
        game.currentElement.startTime -= 3000;
        waitFor(() -> { step(); return game.currentElement instanceof GameSelectScreen; });

        // The picker asks for the privacy choice first; accepting it shows the cells.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.buttonOk).performClick();
        // Waits for at least 10 hit areas, because the sound cell is at index 9.
        waitFor(() -> { step(); return game.currentElement.hitAreas != null && game.currentElement.hitAreas.size() >= 10; });

        int[] soundCell = game.currentElement.hitAreas.get(9);
        // Taps the centre of the cell given as left, top, right and bottom; for example, a cell
        // from 100 to 200 across gives x = 150.
        float x = (soundCell[0] + soundCell[2]) / 2f, y = (soundCell[1] + soundCell[3]) / 2f;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        step();
        assertFalse(game.soundOn);
        assertFalse(game.prefs.getBooleanOr("lastSoundState", true));
        // The test expects the stored last game to be 9.
        assertEquals(9, game.prefs.getInt("LAST_GAME_RUN"));
        controller.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void spritesLoadAfterALowMemoryErrorAndTheLogoIsTheLargestNotAboveTheWidth() {
        Context app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        // Throws OutOfMemoryError on the first raw-resource open only and delegates after that, so
        // loading the sprite has to recover from a single failure.
        Resources lowMemory = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            boolean failed;

            @Override
            public InputStream openRawResource(int id, TypedValue value) {
                if (failed) return super.openRawResource(id, value);
                failed = true;
                throw new OutOfMemoryError();
            }
        };
        BitmapSprite logo = Assets.getImage(R.drawable.no_logo, new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return lowMemory;
            }
        });
        // The logo still arrives at its full 320-pixel width, so the failed open did not leave a
        // missing image.
        assertEquals(320, logo.getWidth());

        // The three logos are 540, 240 and 320 pixels wide.
        BitmapSprite closest = BitmapSprite.loadClosest(app, 480, new int[]{540, 240, 320},
                new int[]{R.drawable.logo_480, R.drawable.logo_160, R.drawable.no_logo});
        assertEquals(320, closest.getWidth());
    }

    private void step() {
        thread.step();
        view.onDraw(canvas);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 25 ms for up to 20 s and drains the main looper on each turn; conditions may
     * call step() themselves, so each poll can also advance a frame.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
