/*
 * Holds the state shared by every screen: settings, score tables, sound, coins and the active
 * screen. The constructor resets and reopens the PrefsStore singleton, builds a RemoteConfig from
 * the stored launch count and creates five HighScores tables. It then starts on a SplashScreen and
 * configures the special-level loader from remote values. Sound is turned on only when the remote
 * flag and device support both allow it. Per-mode score trackers are created on first request and
 * cached.
 */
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

public class GameContext {
    /**
     * Five tables indexed 0 to 4; isEarlyLevelDone checks indexes 0 to 2 and isLastLevelDone
     * checks index 4.
     */
    public HighScores[] levels;

    public MainActivity activity;
    public BackgroundScroller background;
    public SaveGame savedGame;
    public BonusAnimator bonusAnimator;
    public Context context;
    public PrefsStore prefs;
    public boolean soundOn = false;
    public GameMetrics screen;
    public InputState inputState;
    public boolean modeSelectRequested = false;
    public boolean resourcesLoaded = false;
    public int gameMode = -1;
    public boolean skipRatingPrompt = false;
    public boolean adsEnabled = false;
    public boolean skipScoreReadPrompt = false;
    public boolean skipWatchPrompt = false;
    public boolean skipSharePrompt = false;
    public boolean skipSliderPrompt = false;
    public int gameLevel;
    public boolean landscape;
    /**
     * Set by GameLogic.requestUpdate.
     */
    public boolean updateRequested = false;
    public boolean shareHintShown = false;
    public boolean welcomeShown = false;
    /**
     * The active screen; it starts as the splash screen and openGameSelect replaces it.
     */
    public GameLogic currentElement;
    public boolean paused;
    public SpecialLevelLoader specialHandler;
    public SoundPlayer sounds;
    public ScoreSubmitter scoreSubmitter;
    public PositionObserver positionObserver;
    public ProgressIndicator loadingProgress;
    public CoinManager coinManager;
    RemoteConfig remoteConfig;
    /**
     * Null until getLevelScores(0) first runs; sliderScores works the same way for mode 4.
     */
    private UsageTracker levelScores = null;
    private UsageTracker sliderScores = null;
    public BoardPainter boardPainter;

    public GameContext(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        // releasePrefs performs the same reset.
        PrefsStore.reset();
        PrefsStore store = PrefsStore.getInstance(context);
        this.prefs = store;
        this.remoteConfig = new RemoteConfig("NEWELEMENTS", store, store.getInt("LAUNCHES"), false);
        this.levels = new HighScores[5];
        this.levels[0] = new HighScores(context, 0);
        this.levels[1] = new HighScores(context, 1);
        this.levels[2] = new HighScores(context, 2);
        this.levels[3] = new HighScores(context, 3);
        this.levels[4] = new HighScores(context, 4);
        this.positionObserver = new PositionObserver(this);
        this.currentElement = new SplashScreen(this);
        this.specialHandler = new SpecialLevelLoader(context, null, "a");
        this.specialHandler.setDefaultAllow(this.remoteConfig.getInt("specialAllowVal", 0));
        // getLevelScores uses this.activity and this.prefs, so both must be assigned before this
        // line; a session starts only when the mode-0 tracker reports hasHits(8).
        if (getLevelScores(0).hasHits(8)) {
            this.specialHandler.startSession(true, this.remoteConfig.getInt("specialDTh", 24));
        }
        this.soundOn = false;
        // The non-short-circuit & evaluates isSoundSupported even when the remote flag is false;
        // otherwise sound stays off.
        if (this.remoteConfig.getBoolean("detectSoundAtStart", true) & RandomUtil.isSoundSupported(context)) {
            // Restores the value that toggleSound stores, defaulting to on.
            this.soundOn = this.prefs.getBooleanOr("lastSoundState", true);
        }
        this.coinManager = new CoinManager(this.prefs);
    }

    public void preloadAd() {
        // Throws NullPointerException if there is no activity; a missing ad is simply skipped.
        Objects.requireNonNull(this.activity);
        InterstitialAd interstitialAd = this.activity.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Only modes 0 and 4 have trackers; any other value returns null, so callers must check the
     * result. Each mode uses its own pair of preference keys.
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

    /**
     * Guards against a null array or one with fewer than five tables.
     */
    public boolean isLastLevelDone(GameContext state) {
        HighScores[] highScoresArr = this.levels;
        return highScoresArr != null && highScoresArr.length > 4 && highScoresArr[4].hasScores();
    }

    public void releasePrefs() {
        PrefsStore.reset();
    }

    public void saveCoins() {
        this.coinManager.save();
    }

    public void loadCoins() {
        this.coinManager.load();
    }

    public void setScreen(GameMetrics screen) {
        this.screen = screen;
    }
}
