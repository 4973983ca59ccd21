/*
 * Live wallpaper that draws a background, a vignette, splash artwork and touch-driven particles.
 * Each engine runs a RenderThread while visible. On its first run with known dimensions, the
 * thread loads sprites and spawns a centred particle burst. It then repeatedly updates particles,
 * drains queued touches into new particles and draws a frame. Touches are queued on the calling
 * thread under a lock on touchQueue and interrupt the render sleep. The sleep is short while
 * particles are active and long when idle.
 */
package com.alleto.newelements.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.alleto.newelements.R;

import java.util.ArrayList;

import effects.ParticleSystem;
import game.Assets;
import game.TouchEvent;
import app.graphics.BitmapSprite;

public class MyWallpaperService extends WallpaperService {
    /**
     * Time of the last queued touch, used by onTouchEvent for throttling.
     */
    public long lastTouchTime;
    /**
     * Shared by onTouchEvent and the render thread; every access that changes it synchronizes on
     * the list.
     */
    public ArrayList<TouchEvent> touchQueue = new ArrayList<>();
    /**
     * Set only after all sprites exist, so drawScene never uses a null sprite.
     */
    private boolean assetsLoaded = false;
    private BitmapSprite backgroundSprite;
    public int backgroundColor = -14978906;
    ParticleSystem particles;
    /**
     * Stays 0 until onSurfaceChanged runs, and RenderThread.run skips loading assets while it is
     * 0.
     */
    private int minDimension = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private BitmapSprite splashSprite;
    private BitmapSprite titleSprite;
    private BitmapSprite vignetteSprite;

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    /**
     * Every sprite is sized from minDimension against a reference size. The vignette is a square a
     * quarter of minDimension wide.
     */
    public void loadAssets() {
        this.titleSprite = Assets.loadSprite(R.drawable.splash_title, this.minDimension, 1080.0f, this);
        this.splashSprite = Assets.loadSprite(R.drawable.splash, this.minDimension, 1080.0f, this);
        this.backgroundSprite = Assets.loadSprite(Assets.cellIds[17][0], this.minDimension, 960.0f, this);
        this.vignetteSprite = new BitmapSprite(createVignette(this.minDimension / 4, this.minDimension / 4, 1426063360, 0));
        this.assetsLoaded = true;
    }

    /**
     * Quarter-circle gradient centred on the top-left corner, then pixel-scattered.
     */
    public Bitmap createVignette(int width, int height, int innerColor, int outerColor) {
        // The gradient ends at 90% of the radius and CLAMP holds the outer colour past that point.
        // Outside the circle of radius height, the background colour remains.
        float radius = height;
        Shader sh = new RadialGradient(0.0f, 0.0f, radius * 0.9f, innerColor, outerColor, Shader.TileMode.CLAMP);
        Paint p = new Paint();
        p.setDither(true);
        p.setAntiAlias(true);
        p.setShader(sh);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(this.backgroundColor);
        canvas.drawCircle(0.0f, 0.0f, radius, p);
        int[] pixels = new int[(width * height)];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Swap each pixel with a random nearby one to dither the gradient.
        int density = width / 32;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                double r0 = Math.random();
                double r1 = Math.random();
                int xo = ((int) (density * r0)) - (density / 2);
                int yo = ((int) (density * r1)) - (density / 2);
                // Swaps that would leave the bitmap are skipped, so pixels near the edges are
                // scattered less.
                if (i + xo >= 0 && i + xo < width && j + yo >= 0 && j + yo < height) {
                    int index = (j * width) + i;
                    int swapIndex = ((j + yo) * width) + i + xo;
                    int temp = pixels[index];
                    pixels[index] = pixels[swapIndex];
                    pixels[swapIndex] = temp;
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private class WallpaperEngine extends WallpaperService.Engine {
        int height;
        private RenderThread renderThread;
        private int width;

        public WallpaperEngine() {
            super();
            // Every new engine replaces the service-wide particle system, so all engines draw
            // whichever system was created last.
            MyWallpaperService.this.particles = new ParticleSystem();
        }

        /**
         * The canvas is posted only if the lock succeeded, and exceptions from posting are ignored
         * so the render loop keeps running.
         */
        private synchronized void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    drawScene(c);
                }
            } finally {
                if (c != null) {
                    try {
                        holder.unlockCanvasAndPost(c);
                    } catch (Exception e) {
                    }
                }
            }
        }

        private void drawScene(Canvas canvas) {
            canvas.drawColor(MyWallpaperService.this.backgroundColor);
            // Until assets load, only the background colour is drawn; the splash and title share
            // the same centre at one third of the height.
            if (MyWallpaperService.this.assetsLoaded) {
                MyWallpaperService.this.vignetteSprite.drawScaledUnpainted(canvas, 0.0f, 0.0f, 3.0f);
                MyWallpaperService.this.splashSprite.drawCenteredAlpha(canvas, this.width / 2, this.height / 3, 30);
                MyWallpaperService.this.titleSprite.drawCenteredAlpha(canvas, this.width / 2, this.height / 3, 30);
                MyWallpaperService.this.particles.draw(canvas, MyWallpaperService.this.minDimension / 8, MyWallpaperService.this.backgroundSprite);
            }
        }

        /**
         * Wakes the render thread from its sleep; run catches the InterruptedException and carries
         * on looping.
         */
        private void interruptRender() {
            RenderThread thread = this.renderThread;
            if (thread != null) {
                try {
                    thread.interrupt();
                } catch (Exception e) {
                }
            }
        }

        private void startRender() {
            if (this.renderThread != null) {
                stopRender();
            }
            this.renderThread = new RenderThread(this);
            this.renderThread.start();
        }

        /**
         * running is cleared before the interrupt so the woken loop exits, and join waits for the
         * thread to end. The field keeps the dead thread, which is harmless because join on it
         * returns at once.
         */
        private void stopRender() {
            RenderThread thread = this.renderThread;
            if (thread != null) {
                thread.running = false;
                interruptRender();
                try {
                    this.renderThread.join();
                } catch (InterruptedException e) {
                }
                interruptRender();
            }
        }

        /**
         * Drains from the front and spawns one particle per event. A null at the head stops
         * draining: it is removed if more events follow, and a lone null is left in place.
         */
        public synchronized void processTouchQueue() {
            synchronized (MyWallpaperService.this.touchQueue) {
                while (MyWallpaperService.this.touchQueue.size() > 0) {
                    if (MyWallpaperService.this.touchQueue.get(0) == null) {
                        if (MyWallpaperService.this.touchQueue.size() > 1) {
                            MyWallpaperService.this.touchQueue.remove(0);
                        }
                        return;
                    }
                    TouchEvent event = MyWallpaperService.this.touchQueue.remove(0);
                    MyWallpaperService.this.particles.spawn(event.x, event.y);
                }
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            this.width = width;
            this.height = height;
            MyWallpaperService.this.screenHeight = height;
            MyWallpaperService.this.screenWidth = width;
            // Dimensions are stored before the interrupt so the redraw uses them; asset loading is
            // checked only when a render thread starts.
            MyWallpaperService.this.minDimension = Math.min(width, height);
            interruptRender();
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops the thread so it no longer locks a canvas on a surface that is gone.
            stopRender();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            long now = System.currentTimeMillis();
            // Down and hover-enter always queue; anything else is throttled to one event per 75 ms.
            // Each queued event interrupts the render sleep so particles appear at once.
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER || event.getAction() == MotionEvent.ACTION_DOWN || now - MyWallpaperService.this.lastTouchTime > 75) {
                MyWallpaperService.this.lastTouchTime = now;
                synchronized (MyWallpaperService.this.touchQueue) {
                    MyWallpaperService.this.touchQueue.add(new TouchEvent(event.getX(), event.getY(), event.getAction()));
                }
                interruptRender();
            }
            super.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                // startRender stops any existing thread first, so at most one thread runs per
                // engine.
                startRender();
                return;
            }
            if (this.renderThread != null) {
                stopRender();
            }
        }
    }

    private class RenderThread extends Thread {
        private WallpaperEngine engine;
        public boolean running = true;

        public RenderThread(WallpaperEngine engine) {
            this.engine = engine;
        }

        @Override
        public void run() {
            // Assets load once per service and only when dimensions are known; the first particle
            // burst appears at the screen centre.
            if (!MyWallpaperService.this.assetsLoaded && MyWallpaperService.this.minDimension > 0) {
                MyWallpaperService.this.loadAssets();
                MyWallpaperService.this.particles.spawn(MyWallpaperService.this.screenWidth / 2, MyWallpaperService.this.screenHeight / 2);
            }
            while (this.running) {
                MyWallpaperService.this.particles.update();
                if (MyWallpaperService.this.touchQueue.size() >= 0) {
                    this.engine.processTouchQueue();
                }
                this.engine.drawFrame();
                // The thread sleeps 35 ms while particles are alive and 4 s when idle; a touch or
                // a surface change interrupts the sleep early.
                long dwellTime = 4000L;
                if (MyWallpaperService.this.particles.activeCount() > 0) {
                    dwellTime = 35;
                }
                try {
                    Thread.sleep(dwellTime);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
