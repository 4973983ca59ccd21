/*
 * Shows the end-of-game summary for the finished GameSession. It records the total score in the
 * usage history, fills the rows with level, score, time bonus, total and best score, and sets up
 * the share banner and buttons. Taps either act at once or set finished, which the next onTick()
 * turns into the next level, or into the level select when no level is left.
 */
package app.pairs;

import app.usage.UsageHistory;

import com.alleto.newelements.AbstractResultScreen;
import com.alleto.newelements.GameContext;
import com.alleto.newelements.MainMenuScreen2;
import com.alleto.newelements.R;
import com.alleto.newelements.RatingPrompts;

import game.SpriteSlot;

public class ResultState extends AbstractResultScreen {
    
    private UsageHistory records;
    private GameSession session;
	
	/**
	 * Needs state.savedGame to hold the finished GameSession.
	 */
	public ResultState(GameContext context) {
		super(context);
        state.activity.bannerAd.hide();
        boolean showedAd = state.activity.tryShowFullscreenAd();
        label = state.activity.getString(R.string.napis_pair_match);
        session = (GameSession) state.savedGame;
        records = new UsageHistory(state.activity, 5);
        records.record(session.getLevel(), session.getTotalScore(), true);
        rows.add(new SpriteSlot(state,
                state.activity.getString(R.string.napis_level) + "  " + session.getLevelLabel(), 1));
        rows.add(new SpriteSlot(state, R.string.napis_score, session.getScore(), 1));
        rows.add(new SpriteSlot(state, R.string.napis_time_bonus, session.getTimeBonus(), 1));
        rows.add(new SpriteSlot());
        rows.add(new SpriteSlot(state, R.string.napis_total_score, session.getTotalScore(), 1));
        // The best-score row is added only when the history returns a non-negative best for this
        // level.
        if (records.getBest(session.getLevel()) >= 0) {
            rows.add(new SpriteSlot(state, R.string.napis_best_score,
                    records.getBest(session.getLevel()), 1));
        }
        
        super.setBanner(state.activity.getString(R.string.good_work), state.activity.getString(
                R.string.share_total_score_pair_match) + " " + records.getTotal() + ".");
        
        state.sounds.playSound(0);
        // The play button appears only when a following level exists.
        if (session.hasNextLevel()) {
            super.setPlayVisible(true);
        }
        super.setLevelVisible(true);
        super.setScoreVisible(true);
        super.setShareVisible(true);
                
        RatingPrompts.setLastWon(state, true);
        boolean prompted = false;
        // The rating prompt and score submission run only when no full-screen ad was shown; submission
        // is skipped if the prompt appeared.
        if (!showedAd) {
            prompted = RatingPrompts.addGamesAndPrompt(state, 1);
        }
        if (!showedAd && !prompted) {
            super.recordScore(state.gameMode, records.getTotal());
        }
	}
	
    /**
     * Starts a new session on the given level the same way level selection does, but also preloads
     * an ad and shows the primary banner, and it leaves the overlay as it is.
     */
    private void restartLevel(int level) {
        state.preloadAd();
        state.savedGame = new GameSession(16, level);
        state.inputState = new BoardView((GameSession) state.savedGame);
        ((BoardView) state.inputState).attach(state.boardPainter, state);
        state.activity.bannerAd.showPrimary();
        state.currentElement = new FirstCardState(state);
    }
	
	private void shareResult() {
        // The shared text carries the history total, not this game's score.
        String msg = state.activity.getString(R.string.share_total_score_pair_match)
                + " " + records.getTotal() + ".\n";
        String title = state.activity.getString(R.string.share_message_title);
        super.shareLater(msg, title);
    }
	
	@Override
    public boolean onHit(int x, int y) {
        // Ids 0, 1, 3, 4 and 5 are handled here; 2 and any other value fall through to set
        // finished.
        int buttonId = super.hitTest(x, y);
        switch (buttonId) {
            case 0:
                return true;
            case 1:
                // The special-score prompt is posted to the activity's handler rather than run
                // inside the hit handling.
                state.activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainMenuScreen2.promptSpecialScore(records, state);
                    }
                });
                return true;
            case 2:
				break;
            case 3:
                shareResult();
                return true;
            case 4:
                // getNextLevel(true) keeps the current level, so this replays it.
                restartLevel(session.getNextLevel(true));
                return true;
            case 5:
                super.toggleSound(false);
                return true;
            default:
                break;
        }
        // A tap on any unhandled spot ends the screen; the move itself is deferred to onTick().
        finished = true;
        return true;
	}
	
	@Override
    public void onTick() {
        super.onTick();
        if (finished) {
            // Cleared first so the transition runs only once.
            finished = false;
            if (session.hasNextLevel()) {
                restartLevel(session.getNextLevel(false));
            } else {
                state.currentElement = new LevelSelectState(state);
            }
        }
    }
	
	@Override
    public void update() {
        state.currentElement = new LevelSelectState(state);
    }

}
