package com.alleto.newelements;

import android.content.Context;

import java.util.Objects;

import ads.InterstitialAd;
import game.BackgroundScroller;
import game.BonusAnimator;
import game.BoardPainter;
import game.CoinManager;
import game.HighScores;
import game.InputState;
import game.SaveGame;
import game.SoundPlayer;
import game.SplashScreen;
import support.PrefsStore;
import support.RandomUtil;
import support.RemoteConfig;
import ui.ProgressIndicator;
import app.usage.UsageTracker;

/**
 * Shared game state passed to every element: preferences, per-level scores, sound state and the
 * current screen element.
 */
public class GameContext {
    public HighScores[] levels;

    public MainActivity activity;
    public BackgroundScroller resourceLoader;
    public SaveGame musicPlayer;
    public BonusAnimator storage;
    public Context context;
    public PrefsStore prefs;
    public boolean soundOn = false;
    public GameMetrics screen;
    public InputState inputState;
    public boolean loaded = false;
    public boolean dirty = false;
    public int lastLevel = -1;
    public boolean tutorialShown = false;
    public boolean adsEnabled = false;
    public boolean rated = false;
    public boolean unlockedA = false;
    public boolean unlockedB = false;
    public boolean unlockedC = false;
    public int lastScreenId;
    public boolean finished;
    public boolean redrawNeeded = false;
    public boolean musicStarted = false;
    public boolean soundStarted = false;
    public GameLogic currentElement;
    public boolean paused;
    public SpecialLevelLoader specialHandler;
    public SoundPlayer sounds;
    public ScoreSubmitter settings;
    public PositionObserver touchHandler;
    public ProgressIndicator imageCache;
    public CoinManager sessionSync;
    RemoteConfig analytics;
    private UsageTracker levelScores = null;
    private UsageTracker sliderScores = null;
    public BoardPainter screenHolder;

    public GameContext(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        // Resets the preferences singleton before fetching it, so this context gets a fresh
        // instance bound to this Context.
        PrefsStore.reset();
        PrefsStore store = PrefsStore.getInstance(context);
        this.prefs = store;
        // Remote settings are keyed by the stored launch count.
        this.analytics = new RemoteConfig("NEWELEMENTS", store, store.getInt("LAUNCHES"), false);
        this.levels = new HighScores[5];
        this.levels[0] = new HighScores(context, 0);
        this.levels[1] = new HighScores(context, 1);
        this.levels[2] = new HighScores(context, 2);
        this.levels[3] = new HighScores(context, 3);
        this.levels[4] = new HighScores(context, 4);
        this.touchHandler = new PositionObserver(this);
        this.currentElement = new SplashScreen(this);
        this.specialHandler = new SpecialLevelLoader(context, null, "a");
        this.specialHandler.setDefaultAllow(this.analytics.getInt("specialAllowVal", 0));
        // The special-level session starts only when level 0's tracker reports hasHits(8); the
        // threshold defaults to 24 when the remote value is absent.
        if (getLevelScores(0).hasHits(8)) {
            this.specialHandler.startSession(true, this.analytics.getInt("specialDTh", 24));
        }
        this.soundOn = false;
        // Non-short-circuit &: both checks always run. The saved sound state, defaulting to on, is
        // used only when both are true; otherwise sound starts off.
        if (this.analytics.getBoolean("detectSoundAtStart", true) & RandomUtil.isSoundSupported(context)) {
            this.soundOn = this.prefs.getBooleanOr("lastSoundState", true);
        }
        this.sessionSync = new CoinManager(this.prefs);
    }

    public void pauseEngine() {
        Objects.requireNonNull(this.activity);
        InterstitialAd interstitialAd = this.activity.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Only levels 0 and 4 have trackers, created lazily and cached; every other level returns
     * null.
     */
    public UsageTracker getLevelScores(int level) {
        if (level == 0) {
            if (this.levelScores == null) {
                this.levelScores = new UsageTracker(this.activity, level, LevelCodec.levelCount(level), this.prefs, "level_scores", "level_scores_max", true);
            }
            return this.levelScores;
        } else if (level != 4) {
            return null;
        } else {
            if (this.sliderScores == null) {
                this.sliderScores = new UsageTracker(this.activity, level, LevelCodec.levelCount(level), this.prefs, "level_slider_scores", "level_slider_scores_max", true);
            }
            return this.sliderScores;
        }
    }

    /**
     * The argument is ignored; true when any of levels 0 to 2 has a score.
     */
    public boolean isEarlyLevelDone(GameContext state) {
        if (this.levels[0].hasScores()) {
            return true;
        }
        if (this.levels[1].hasScores()) {
            return true;
        }
        if (this.levels[2].hasScores()) {
            return true;
        }
        return false;
    }

    public boolean isLastLevelDone(GameContext state) {
        HighScores[] highScoresArr = this.levels;
        return highScoresArr != null && highScoresArr.length > 4 && highScoresArr[4].hasScores();
    }

    public void commitPrefs() {
        PrefsStore.reset();
    }

    public void pauseMusic() {
        this.sessionSync.save();
    }

    public void resumeMusic() {
        this.sessionSync.load();
    }

    public void setScreen(GameMetrics sd) {
        this.screen = sd;
    }
}
