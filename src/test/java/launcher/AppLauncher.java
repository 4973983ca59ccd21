package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.alleto.newelements.MainActivity;
import com.alleto.newelements.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import server.GameServer;
import support.HttpRequest;

/**
 * Starts the app with Robolectric as its host and plays the steps given in -Dtaps:
 * "x,y" taps the game view there, a number waits that many milliseconds, "ok" presses the OK
 * button of the dialog on top. After each step the game view's last frame is written to
 * target/launcher/step-NN.png. Only the host's part is done here: the stand-in server, the
 * activity's lifecycle, the surface callbacks, the main looper and the touches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = AppLauncher.BitmapSurface.class)
public class AppLauncher {
    private static final int WIDTH = 480, HEIGHT = 800;

    /** A surface whose canvas is a bitmap, as a device's would be a buffer on the screen. */
    @Implements(SurfaceView.class)
    public static class BitmapSurface extends ShadowSurfaceView {
        final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override public Canvas lockCanvas() { return new Canvas(frame); }
            @Override public Canvas lockCanvas(android.graphics.Rect dirty) { return lockCanvas(); }
        };
        @Override @Implementation protected SurfaceHolder getHolder() { return holder; }
        @Override public FakeSurfaceHolder getFakeSurfaceHolder() { return holder; }
    }

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer(0);
        HttpRequest.localServer = server.address();
        File out = new File(System.getProperty("launcher.out", "target/launcher"));
        out.mkdirs();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The splash step's surface, then the game view's, arrive as a device would deliver them.
        SurfaceView splash = waitForSurface(activity, null);
        emit(splash);
        SurfaceView game = waitForSurface(activity, splash);
        emit(game);
        idle(4000);
        save(game, out, 0);
        int n = 1;
        for (String step : System.getProperty("taps", "").trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            if (step.equals("ok")) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) dialog.findViewById(R.id.buttonOk).performClick();
            } else if (step.contains(",")) {
                String[] xy = step.split(",");
                touch(game, MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                idle(100);
                touch(game, MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            } else {
                idle(Long.parseLong(step));
            }
            idle(1500);
            save(game, out, n++);
        }
        server.stop();
    }

    private static SurfaceView waitForSurface(MainActivity activity, View previous) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            SurfaceView found = find(content);
            if (found != null && found != previous) return found;
            idle(25);
        }
        throw new IllegalStateException("no surface view was shown");
    }

    private static SurfaceView find(View view) {
        if (view instanceof SurfaceView) return (SurfaceView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private static void emit(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((BitmapSurface) shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, WIDTH, HEIGHT);
    }

    private static void touch(SurfaceView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Runs the main looper while the game's threads tick. */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private static void save(SurfaceView view, File dir, int n) throws Exception {
        Bitmap frame = ((BitmapSurface) shadowOf(view)).frame;
        File file = new File(dir, String.format("step-%02d.png", n));
        synchronized (view.getHolder()) {
            try (FileOutputStream stream = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        }
        System.out.println("launcher: wrote " + file);
    }
}
