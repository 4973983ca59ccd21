/*
 * Shows the result of one finished level from the saved GameSession: level, score, best and world
 * best after a win, a separator and the total, plus a banner and the level, score, play and share
 * buttons. The constructor tries a chain of prompts and an ad and stops at the first one shown; if
 * none is shown, it calls onLeave at once for the best-score toast. Taps set finished or
 * restartPicked, and onTick then starts a level or opens the level list. update opens the score
 * screen, and the two callbacks open the leaderboard or page 0.
 */
package com.alleto.newelements;

import game.ParticleEffect;
import game.SpriteSlot;
import game.SaveGame;
import social.FacebookHelper;

public class LevelResultScreen extends AbstractResultScreen implements FacebookSharePrompt.FacebookCallback, ScoreReadPrompt.ScoreReadCallback
{
    /**
     * The session this screen reports on; the constructor casts state.savedGame, so it must be a
     * GameSession.
     */
    private GameSession levelState;
    /**
     * Score table mode; mode 4 changes the button label, the share and total texts and the score
     * prompt.
     */
    private int mode;
    /**
     * Set by a tap on hit index 4, so onTick replays the level even after a win.
     */
    private boolean restartPicked = false;
    /**
     * Both stay -1 unless the level was won.
     */
    int worldBest = -1, personalBest = -1;

    public LevelResultScreen(GameContext state, int mode0) {
        super(state);
        levelState = (GameSession) state.savedGame;
        label = state.activity.getString(mode0 == 4 ? R.string.button_slider : R.string.button_levels);
        mode = mode0;

        // The level is shown counting from one; it is a kind 0 text row, and the other filled rows
        // use kind 1.
        rows.add(new SpriteSlot(state, R.string.napis_level, levelState.level + 1, 0));
        rows.add(new SpriteSlot(state, R.string.napis_score, levelState.getRemaining(), 1));
        if (levelState.gameOver) // level vyhrán
        {
            personalBest = state.getLevelScores(mode).getMaxCount(levelState.level);
            rows.add(new SpriteSlot(state, R.string.napis_best_score, personalBest, 1));
            // personalBest holds the player's best and worldBest the world best from the last
            // compare. onLeave compares them, and a negative value skips the toast.
            worldBest = state.getLevelScores(mode).getExtra(levelState.level);
            if (worldBest >= 0)
                rows.add(new SpriteSlot(state, R.string.napis_world_high_score, worldBest, 1));
        }
        // A default SpriteSlot acts as the separator before the total.
        rows.add(new SpriteSlot());
        rows.add(new SpriteSlot(state, R.string.napis_total_score, state.getLevelScores(mode).getTotal(), 1));

        RatingPrompts.setLastWon(state, levelState.gameOver);
        // Each step runs only while nothing has been shown yet. Example: if the share prompt
        // returns false and a won level makes the rating prompt return true, the score-read prompt
        // and the ad are skipped and onLeave is not called here.
        boolean res = FacebookSharePrompt.askFacebookShare(state, this);
        if (!res && levelState.gameOver)
            res = RatingPrompts.addGamesAndPrompt(state, 1);

        if (!res)
            res = ScoreReadPrompt.askScoreRead(state, this);

        if (!res)
            res = state.activity.tryShowFullscreenAd();

        int sumStringId = R.string.your_total_score;
        if (mode == 4)
            sumStringId = R.string.your_total_score4;

        if (levelState.gameOver) // level vyhrán
        {
            effect = new ParticleEffect();
            super.setBanner(state.activity.getString(R.string.good_work),
                    state.activity.getString( sumStringId ) + " " +
                            state.getLevelScores(mode).getTotal() + ".");
        } else {
            super.setBanner( state.activity.getString(R.string.try_again),
                    state.activity.getString( sumStringId ) + " " +
                            state.getLevelScores(mode).getTotal() + ".");
        }
        // Example: with 30 levels, index 29 is the last one, so play stays hidden.
        if (levelState.level < LevelCodec.levelCount(mode) - 1) // není to poslední level
            super.setPlayVisible(true);
        super.setShareVisible( true );
        super.setLevelVisible( true );
        // The score hint pulses only from level index 5, the sixth level, onward.
        super.setScoreOptions( true, levelState.level >= 5);

        // With no prompt or ad shown, the best-score toast appears right away.
        if (!res)
            onLeave();
    }

    private void shareTotal()
    {
        int messageId = R.string.share_total_score;
        if ( mode == 4 )
            messageId = R.string.share_total_score4;
        shareLater(state.activity.getString(messageId) + " " + state.getLevelScores(mode).getTotal() + ".\n",
                state.activity.getString(R.string.share_message_title));
    }

    private void showLeaderboard()
    {
        // Does nothing when there is no handler.
        if ( state.activity.handler != null )
            FacebookHelper.showScores(state.activity, state.activity.handler);
    }

    @Override
    public boolean onHit(int px, int py)
    {
        // A tap counts only after a touch was registered on this element.
        if (!touched)
            return false;

        int pressed = super.hitTest(px,py);
        if ( pressed >= 0 )
            state.activity.playClickSound();

        // Index 0 only plays the click and consumes the tap.
        if ( pressed == 0 )
            return true;

        else if ( pressed == 1 )
        {
            // The prompt runs on the handler; mode 4 uses its own score table and every other mode
            // uses table 0.
            state.activity.handler.post(new Runnable() {
                public void run() {
                    if ( mode == 4 )
                        MainMenuScreen2.promptLevelScore(4, state);
                    else
                        MainMenuScreen2.promptLevelScore(0, state);
                }
            });
            return true;
        }

        else if ( pressed == 3 ) // Share
        {
            shareTotal();
            return true;
        }

        else if ( pressed == 4 )
            restartPicked = true;

        // Index 5 toggles sound without finishing the screen; play (2), restart (4) and any other
        // value reach finished.
        if ( pressed == 5 )
        {
            super.toggleSound(false);
            return true;
        }

        finished = true;
        return false;
    }

    @Override
    public void update() {
        state.activity.playClickSound();
        // Plays the click and replaces this element with the score screen for the same level and
        // mode.
        state.currentElement = new ScoreScreen(state, levelState.level, mode);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // Entering the screen shows the same best-score toast that leaving does.
        onLeave();
    }

    @Override
    public void onLeave() {
        super.onLeave();

        // Example: best 120 against a world best of 121 gives the one-point toast; against 125 it
        // reports 5 points; 125 or more gives the best-in-level toast.
        if ( levelState.gameOver && worldBest >= 0 && personalBest >= 0)
        {
            if (personalBest < worldBest)
            {
                if (worldBest - personalBest == 1)
                    state.activity.showIconToastDefault(
                            String.format(state.activity.getString(R.string.toast_one_point_need),
                                    (levelState.level + 1)), R.drawable.rate_toast);
                else
                    state.activity.showIconToastDefault(
                            String.format(state.activity.getString(R.string.toast_more_points_need),
                                    worldBest - personalBest, levelState.level + 1), R.drawable.rate_toast);
            } else
                state.activity.showIconToastDefault(
                        String.format(state.activity.getString(R.string.toast_you_are_best_in_level), levelState.level + 1), R.drawable.puchar_toast);
        }
    }

    @Override
    public void onTick() {
        super.onTick();
        if ( finished )
        {
            // A lost level or a restart tap replays the same level. A win moves to the next
            // level, unless it was the last one, in which case the level list opens.
            if (!levelState.gameOver || restartPicked)
            {
                // savedGame is cleared and the save for state.gameMode is deleted, so GameScreen
                // starts the chosen level fresh.
                state.gameLevel = levelState.level;
                state.savedGame = null;
                SaveGame.deleteSave( state.activity, state.gameMode);
                state.currentElement = new GameScreen(state, null, null);
            }
            else if (levelState.level + 1 < LevelCodec.levelCount(mode))
            {
                state.gameLevel = levelState.level + 1;
                state.savedGame = null;
                SaveGame.deleteSave( state.activity, state.gameMode);
                state.currentElement = new GameScreen(state, null, null);
            } else {
                state.currentElement = new MainMenuScreen2(state, false);
            }
        }
    }

    @Override
    public void onAccepted() {
        // Accepting the share prompt opens the leaderboard.
        showLeaderboard();
    }

    @Override
    public void onScoreReadAccepted() {
        // Accepting the score-read prompt opens page 0 in the activity.
        state.activity.openPage(0);
    }
}
