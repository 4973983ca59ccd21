/*
 * Base class for game screens, which subclasses complete through drawContent, update and onHit.
 * Construction resets the screen metrics, starts the elapsed-time clock and derives slot positions
 * from the screen width and grid size. Touch targets are stored as a list of rectangles:
 * addHitArea returns an index, and hitTest maps a point back to that index. The class also shares
 * sound toggling and music-resume logic through GameContext and its GameMetrics.
 */
package com.alleto.newelements;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Objects;

import game.Assets;
import game.TouchEvent;

public abstract class GameLogic {
    public GameContext state;
    protected long startTime;
    public boolean touched = false;

    public ArrayList<int[]> hitAreas;
    public int slotLeft;
    public int slotRight;
    public int slotCenter;
    public float slotSpacing;
    public int slotNextX;
    public int slotPrevX;
    public int slotCenterOffset;
    public int slotWidth;
    public int slotHeight;

    /**
     * scoreMode is accepted but has no effect, so this behaves like the one-argument constructor.
     * A non-null state must have an activity, and state itself must be non-null because initLayout
     * reads state.screen.
     */
    public GameLogic(GameContext state, boolean scoreMode) {
        this.state = state;
        if (state != null) {
            Objects.requireNonNull(state.activity);
        }
        initLayout();
    }

    public GameLogic(GameContext state) {
        this.state = state;
        if (state != null) {
            Objects.requireNonNull(state.activity);
        }
        initLayout();
    }

    /**
     * Runs on every construction, so each new screen starts with no hit areas, fresh metrics and a
     * new start time.
     */
    private void initLayout() {
        this.hitAreas = null;
        GameMetrics screen = this.state.screen;
        if (screen != null) {
            screen.reset();
        }
        this.startTime = System.currentTimeMillis();
        GameContext gameContext = this.state;
        if (gameContext != null) {
            if (screen != null) {
                int w = Assets.screenWidth;
                int size = screen.gridWidth;
                // With w=1080, gridWidth=200 and gridHeight=100, spacing is (1080-400)/5=136,
                // slotLeft 440, slotRight 640, slotNextX 690, slotPrevX 390 and slotCenterOffset
                // 150.
                this.slotSpacing = ((float) (w - (size * 2))) / 5.0f;
                this.slotLeft = (w / 2) - (size / 2);
                this.slotRight = (w / 2) + (size / 2);
                this.slotCenter = w / 2;
                this.slotNextX = (w / 2) + (size / 2) + (screen.gridHeight / 2);
                this.slotPrevX = ((w / 2) - (size / 2)) - (screen.gridHeight / 2);
                this.slotCenterOffset = (size / 2) + (screen.gridHeight / 2);
                this.slotWidth = size;
                this.slotHeight = screen.gridHeight;
            }
        }
    }

    /**
     * Returns -1 when no list exists; otherwise returns the index that the latest addHitArea
     * returned.
     */
    public int lastHitIndex() {
        ArrayList<int[]> areas = this.hitAreas;
        if (areas != null) {
            return areas.size() - 1;
        }
        return -1;
    }

    /**
     * If music is pending but not playing, the pending flag is cleared and splash music starts. If
     * music is already playing, the flag is only cleared.
     */
    public void resetPlayback() {
        GameMetrics gameMetrics = this.state.screen;
        if (gameMetrics.musicPending) {
            if (!gameMetrics.musicPlaying) {
                gameMetrics.musicPending = false;
                gameMetrics.playSplashMusic();
                return;
            }
        }
        if (gameMetrics.musicPlaying) {
            gameMetrics.musicPending = false;
        }
    }

    /**
     * Flips soundOn and stores it under "lastSoundState", which GameContext reads back at startup.
     * When turning on, immediate defers the cue through musicPending rather than playing sound 2
     * at once.
     */
    public void toggleSound(boolean immediate) {
        GameContext gameContext = this.state;
        GameMetrics gameMetrics = gameContext.screen;
        boolean on = !gameContext.soundOn;
        // soundOn is flipped before the preference is written, so the new state is what gets
        // saved.
        gameContext.soundOn = on;
        if (on) {
            if (!immediate) {
                gameContext.sounds.playSound(2);
            } else {
                gameMetrics.musicPending = true;
            }
        } else {
            gameMetrics.playMusic(null);
        }
        gameContext.prefs.setBoolean("lastSoundState", gameContext.soundOn);
    }

    public void draw(Canvas canvas) {
        drawContent(canvas);
    }

    public abstract void drawContent(Canvas canvas);

    /**
     * Indices follow insertion order from 0 and only reset after clearHitAreas.
     */
    public int addHitArea(int left, int top, int right, int bottom) {
        if (this.hitAreas == null) {
            this.hitAreas = new ArrayList<>();
        }
        this.hitAreas.add(new int[]{left, top, right, bottom});
        return this.hitAreas.size() - 1;
    }

    /**
     * Bounds are strict, so edges miss: for area {10,10,50,50}, (10,20) returns -1 and (11,20)
     * returns 0. Where areas overlap, the earliest added one wins.
     */
    public int hitTest(int x, int y) {
        if (this.hitAreas != null) {
            for (int i = 0; i < this.hitAreas.size(); i++) {
                int[] r = this.hitAreas.get(i);
                if (x > r[0] && x < r[2] && y > r[1] && y < r[3]) {
                    return i;
                }
            }
        }
        return -1;
    }

    public abstract boolean onHit(int x, int y);

    public void requestUpdate() {
        GameContext gameContext = this.state;
        if (gameContext != null) {
            gameContext.updateRequested = true;
        }
    }

    /**
     * The base version only records a touch and reports it handled.
     */
    public boolean handleTouchDown(int x, int y, TouchEvent event) {
        this.touched = true;
        return true;
    }

    public void onDragEvent(TouchEvent start, TouchEvent current, int width, int height) {
    }

    public abstract void update();

    /**
     * The next addHitArea starts again at index 0, and hasHitAreas returns false.
     */
    public void clearHitAreas() {
        this.hitAreas = null;
    }

    protected String getString(int resId) {
        return this.state.activity.getString(resId);
    }

    /**
     * The new screen replaces this one as GameContext.currentElement.
     */
    public void openGameSelect() {
        GameContext gameContext = this.state;
        gameContext.currentElement = new GameSelectScreen(gameContext, true);
    }

    public void resetTimer() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * The difference is cast to int, which holds about 24.8 days since the last resetTimer or
     * construction.
     */
    public int elapsedMillis() {
        return (int) (System.currentTimeMillis() - this.startTime);
    }

    public void onEnter() {
    }

    public void onLeave() {
    }

    public void onTick() {
    }

    /**
     * Passes immediate=false, so turning sound on plays sound 2 at once instead of deferring it.
     */
    public void toggleSoundSilent() {
        toggleSound(false);
    }

    // Adds a zero-size area that can never be hit, keeping the indices of later areas shifted by one.
    public void addEmptyArea(boolean set) {
        if (set) {
            addHitArea(-9999, -9999, -9999, -9999);
        }
    }

    public void addCircleHit(float cx, float cy, float radius) {
        // Registers the circle's bounding square: cx=100, cy=50 and radius 20 give (80,30,120,70).
        addHitArea((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
    }

    public void addRectHit(float left, float top, float right, float bottom) {
        addHitArea((int) left, (int) top, (int) right, (int) bottom);
    }

    public void addRectFHit(RectF rect) {
        addRectHit(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Returns false by default, meaning the back press was not consumed.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean hasHitAreas() {
        return this.hitAreas != null;
    }
}
