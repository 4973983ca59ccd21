/*
 * Checks that the live-wallpaper engine, once it has a surface and becomes visible, animates a
 * particle burst that dies out, starts a new burst on a touch, and draws the background colour,
 * splash images and tiles. Legacy graphics mode makes the surface's canvas keep a text record of
 * its draw calls, which the test reads back after hiding the engine.
 */
package com.alleto.newelements.wallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WallpaperTest {

    /**
     * Polls every 10 ms for at most 5 s without draining the main looper, because the particle
     * count changes while the test thread only waits.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void engineDrawsAFrameAndSpawnsParticlesOnATouch() throws Exception {
        MyWallpaperService service = Robolectric.buildService(MyWallpaperService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        // What the system does once it has given the engine its surface (legacy graphics records
        // what is drawn on it).
        Field allowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        allowed.setAccessible(true);
        allowed.setBoolean(engine, true);
        // The surface is taken from the holder's field so the recorded frame can be read from it
        // at the end.
        Surface surface = ((BaseSurfaceHolder) engine.getSurfaceHolder()).mSurface;

        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
        engine.onVisibilityChanged(true);
        // A first burst at the centre, which dies out, and a new one where the screen is touched.
        waitFor(() -> service.particles.activeCount() > 0);
        waitFor(() -> service.particles.activeCount() == 0);
        engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 200, 0));
        waitFor(() -> service.particles.activeCount() > 0);
        // Hiding the engine first means no new frame replaces the one read below.
        engine.onVisibilityChanged(false);

        // Locking the same surface returns a canvas whose shadow description lists what was drawn
        // on it.
        String frame = shadowOf(surface.lockCanvas(null)).getDescription();
        // The frame has to begin by filling the wallpaper's background colour.
        assertTrue(frame, frame.startsWith("draw color " + service.backgroundColor));
        assertTrue(frame, frame.contains("drawable/splash at") && frame.contains("drawable/splash_title at"));
        assertTrue(frame, frame.contains("drawable/bg_tile_b"));
    }
}
