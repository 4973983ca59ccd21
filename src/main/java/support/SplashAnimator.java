/*
 * Times how fast the device draws a test scene on a SurfaceView and reports the outcome to a
 * listener on the handler's thread. The constructor prebuilds tile and dot bitmaps sized from
 * screenHint, then starts a background thread running run. run posts creation of an RGBA_8888
 * surface to the handler, waits until that surface is sized, and times ten software-drawn frames.
 * Below Android O, subject to a stored flag, it repeats the test on a default-format surface and
 * compares the two averages. stop ends the waits and drawing loops and suppresses the callback.
 */
package support;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SplashAnimator implements Runnable {
    private CanvasLocker canvasLocker;
    private Activity activity;
    private long firstAvgFrameMs;
    private Handler handler;
    private int surfaceHeight;
    boolean surfaceReady = false;
    private int surfaceWidth;
    protected SurfaceView surfaceView;
    private ResultListener listener;
    private long secondAvgFrameMs;
    private Bitmap tileBitmap;
    private Bitmap dotBitmap;
    private Thread thread;
    private Paint paint = new Paint(7);
    /**
     * Set by surfaceChanged on the UI thread and polled by the test thread, hence volatile.
     * surfaceChanged also resets frameCount.
     */
    private volatile boolean viewReady = false;
    private int frameCount = 0;
    private volatile boolean stopped = false;

    public interface ResultListener {
        void onResult(int result, int width, int height);
    }

    public SplashAnimator(Activity activity, Handler handler, int screenHint, ResultListener listener) {
        this.handler = handler;
        this.listener = listener;
        this.activity = activity;

        // screenHint must be at least 20 so that both the tile (screenHint/10) and the dot
        // (screenHint/20) get a nonzero side, since Bitmap.createBitmap rejects a zero size.
        int size = screenHint / 10;
        this.tileBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.tileBitmap);
        Paint paint = new Paint();
        paint.setColor(-16186879);
        canvas.drawRect(0.0f, 0.0f, size, size, paint);

        int dSize = screenHint / 20;
        this.dotBitmap = Bitmap.createBitmap(dSize, dSize, Bitmap.Config.ARGB_8888);
        Canvas dotCanvas = new Canvas(this.dotBitmap);
        dotCanvas.drawColor(33554433);
        Paint dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setColor(-16774903);
        dotCanvas.drawRoundRect(new RectF(0.0f, 0.0f, dSize, dSize), dSize, dSize, dotPaint);

        this.thread = new Thread() {
            @Override
            public void run() {
                SplashAnimator.this.run();
            }
        };
        this.thread.start();
    }

    private void drawFrame(Canvas canvas) {
        canvas.drawColor(-16711423);
        int tileWidth = canvas.getWidth() / this.tileBitmap.getWidth();
        // The loops run to <= so partial edge tiles get drawn.
        int tileHeight = canvas.getHeight() / this.tileBitmap.getHeight();
        // With a 1000-pixel-wide canvas and a 108-pixel tile, tileWidth is 9 and x runs from 0 to
        // 9, so the tenth column spans 972 to 1080 and covers the right edge.
        for (int x = 0; x <= tileWidth; x++) {
            for (int y = 0; y <= tileHeight; y++) {
                canvas.drawBitmap(this.tileBitmap, this.tileBitmap.getWidth() * x, this.tileBitmap.getHeight() * y, this.paint);
            }
        }
        // Dot positions use the size reported by surfaceChanged rather than the canvas size. They
        // are random on every frame, so each frame differs.
        for (int z = 0; z < 500; z++) {
            canvas.drawBitmap(this.dotBitmap, (int) (Math.random() * this.surfaceWidth), (int) (Math.random() * this.surfaceHeight), this.paint);
        }
        Paint tintPaint = new Paint();
        tintPaint.setColor(-1442840576);
        canvas.drawRect(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), tintPaint);
    }

    private boolean isSurfaceViewPreferred() {
        return PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("SURFAceViewX", false);
    }

    /**
     * Posts the verdict to the handler's thread unless stop was called. asSoftware gives 1.
     * Otherwise the result is 1 when the first surface averaged fewer milliseconds per frame and
     * -1 if not, so 12 ms against 15 ms gives 1 and a tie gives -1.
     */
    private void notifyResult(final boolean asSoftware) {
        // The dot bitmap is dropped here because no more frames are drawn after the verdict.
        this.dotBitmap = null;
        if (!this.stopped) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (asSoftware) {
                        SplashAnimator.this.listener.onResult(1, SplashAnimator.this.surfaceWidth, SplashAnimator.this.surfaceHeight);
                    } else if (SplashAnimator.this.firstAvgFrameMs < SplashAnimator.this.secondAvgFrameMs) {
                        SplashAnimator.this.listener.onResult(1, SplashAnimator.this.surfaceWidth, SplashAnimator.this.surfaceHeight);
                    } else {
                        SplashAnimator.this.listener.onResult(-1, SplashAnimator.this.surfaceWidth, SplashAnimator.this.surfaceHeight);
                    }
                }
            });
        }
    }

    /**
     * Any format other than -1 requests RGBA_8888, while -1 leaves the holder's default format.
     */
    private void createSurfaceView(int format) {
        // Cleared before posting so that run's wait loop blocks until the new surface reports its
        // size, instead of seeing the flag left by the previous surface.
        this.viewReady = false;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                SplashAnimator.this.surfaceView = new SurfaceView(SplashAnimator.this.activity);
                SurfaceHolder holder = SplashAnimator.this.surfaceView.getHolder();
                if (format != -1) {
                    try {
                        holder.setFormat(PixelFormat.RGBA_8888);
                    } catch (Exception e) {
                    }
                }
                holder.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        SplashAnimator.this.surfaceReady = true;
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        // A size change restarts the frame count, and with it the start time, so a
                        // resize during a test restarts its measurement.
                        SplashAnimator.this.frameCount = 0;
                        SplashAnimator.this.surfaceHeight = height;
                        SplashAnimator.this.surfaceWidth = width;
                        SplashAnimator.this.surfaceReady = true;
                        SplashAnimator.this.viewReady = true;
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        SplashAnimator.this.surfaceReady = false;
                    }
                });
                SplashAnimator.this.activity.setContentView(SplashAnimator.this.surfaceView);
                // The locker is created in the same posted runnable that attaches the view, so it
                // exists before the surface callbacks, also run on this thread, can set viewReady.
                SplashAnimator.this.canvasLocker = new CanvasLocker(SplashAnimator.this.surfaceView);
            }
        });
    }

    private void savePreference(boolean newVal) {
        // Writes only when the value changes. It uses commit, which returns after the write
        // finishes, so the flag is stored before the next step runs.
        if (isSurfaceViewPreferred() != newVal) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
            editor.putBoolean("SURFAceViewX", newVal);
            editor.commit();
        }
    }

    @Override
    public void run() {
        System.gc();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }

        createSurfaceView(1);
        while (!this.viewReady) { //wait until the surface has been sized
            if (this.stopped) {
                return;
            }
            try {
                Thread.sleep(1);
            } catch (Exception e) {
            }
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
        }

        this.frameCount = 0;
        long startTime = 0;
        // The clock starts when the first frame is drawn, not when the loop begins, so any wait
        // for a canvas before then is excluded.
        while (this.frameCount < 10) { //draw test
            if (this.stopped) {
                return;
            }
            try {
                canvasLocker.lockSoftwareCanvas();
                synchronized (this.surfaceView.getHolder()) {
                    if (this.canvasLocker.canvas != null) {
                        if (this.frameCount == 0) {
                            startTime = System.currentTimeMillis();
                        }
                        drawFrame(this.canvasLocker.canvas);
                        this.frameCount++;
                    }
                }
            } finally {
                if (this.canvasLocker.canvas != null) {
                    try {
                        this.surfaceView.getHolder().unlockCanvasAndPost(this.canvasLocker.canvas);
                    } catch (Exception e) {
                    }
                }
            }
            try {
                Thread.sleep(1);
            } catch (Exception e) {
            }
        }

        // Integer division over the ten frames: ten frames finishing 137 ms after the clock
        // started average 13 ms.
        this.firstAvgFrameMs = (System.currentTimeMillis() - startTime) / this.frameCount; //first test done

        // On O and later the first test alone decides, and the verdict is 1. Below N the second
        // test always runs. On N up to O it runs only while the stored flag is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyResult(true);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isSurfaceViewPreferred()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The flag is set true for the length of the second test and cleared after it. If
                // the process dies mid-test, the next launch on N up to O skips the test and
                // reports 1.
                savePreference(true);
            }
            createSurfaceView(-1);

            while (!this.viewReady) {
                if (this.stopped) {
                    return;
                }
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            System.gc();

            this.frameCount = 0;
            while (this.frameCount < 10) {
                if (this.stopped) {
                    return;
                }
                try {
                    canvasLocker.lockSoftwareCanvas();
                    synchronized (this.surfaceView.getHolder()) {
                        if (this.canvasLocker.canvas != null) {
                            if (this.frameCount == 0) {
                                startTime = System.currentTimeMillis();
                            }
                            drawFrame(this.canvasLocker.canvas);
                            this.frameCount++;
                        }
                    }
                } finally {
                    if (this.canvasLocker.canvas != null) {
                        this.surfaceView.getHolder().unlockCanvasAndPost(this.canvasLocker.canvas);
                    }
                }
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
            }

            this.secondAvgFrameMs = (System.currentTimeMillis() - startTime) / this.frameCount; //2nd test done

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                savePreference(false);
            }

            notifyResult(false);
        } else {
            // Reached on N up to O when the flag was left true; it reports 1 without a second
            // test.
            notifyResult(true);
        }
    }

    public void stop() {
        this.stopped = true;
    }
}
