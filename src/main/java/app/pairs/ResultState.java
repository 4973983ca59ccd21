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
	 * Needs game.musicPlayer to hold the finished GameSession.
	 */
	public ResultState(GameContext context) {
		super(context);
        game.activity.stateListener.onGameOver();
        boolean reportedVictory = game.activity.hasReportedVictory();
        label = game.activity.getString(R.string.napis_pair_match);
        session = (GameSession) game.musicPlayer;
        // Saves the session's total score for its level before the rows read best and total
        // values.
        records = new UsageHistory(game.activity, 5);
        records.saveScore(session.getLevel(), session.getTotalScore(), true);
        rows.add(new SpriteSlot(game,
                game.activity.getString(R.string.napis_level) + "  " + session.getLevelLabel(), 1));
        rows.add(new SpriteSlot(game, R.string.napis_score, session.getScore(), 1));
        rows.add(new SpriteSlot(game, R.string.napis_time_bonus, session.getTimeBonus(), 1));
        rows.add(new SpriteSlot());
        rows.add(new SpriteSlot(game, R.string.napis_total_score, session.getTotalScore(), 1));
        // The best score row is shown only for a non-negative count.
        if (records.getCount(session.getLevel()) >= 0) {
            rows.add(new SpriteSlot(game, R.string.napis_best_score,
                    records.getCount(session.getLevel()), 1));
        }
        
        super.setBanner(game.activity.getString(R.string.good_work), game.activity.getString(
                R.string.share_total_score_pair_match) + " " + records.getTotal() + ".");
        
        game.sounds.play(0);
        if (session.hasNextLevel()) {
            super.setPlayVisible(true);
        }
        super.setLevelVisible(true);
        super.setScoreVisible(true);
        super.setShareVisible(true);
                
        RatingPrompts.setLastWon(game, true);
        boolean prompted = false;
        // The rating prompt and score submission run only when no victory was reported; submission
        // is skipped if the prompt appeared.
        if (!reportedVictory) {
            prompted = RatingPrompts.addGamesAndPrompt(game, 1);
        }
        if (!reportedVictory && !prompted) {
            super.submitScore(game.lastLevel, records.getTotal());
        }
	}
	
    /**
     * The engine is paused before the session and board view are replaced, then play restarts at
     * the first card.
     */
    private void restartLevel(int level) {
        game.pauseEngine();
        // 16 ids give 8 to 15 pairs across the levels.
        game.musicPlayer = new GameSession(16, level);
        game.inputState = new BoardView((GameSession) game.musicPlayer);
        ((BoardView) game.inputState).attach(game.screenHolder, game);
        game.activity.stateListener.onGameStart();
        game.currentElement = new FirstCardState(game);
    }
	
	private void shareResult() {
        String msg = game.activity.getString(R.string.share_total_score_pair_match)
                + " " + records.getTotal() + ".\n";
        String title = game.activity.getString(R.string.share_message_title);
        super.shareLater(msg, title);
    }
	
	@Override
    public boolean onTouch(int x, int y) {
        int buttonId = super.findButton(x, y);
        switch (buttonId) {
            case 0:
                return true;
            case 1:
                game.activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainMenuScreen2.promptSpecialScore(records, game);
                    }
                });
                return true;
            case 2:
				// Button 2 and unknown touches mark the screen finished, handled on the next tick.
				break;
            case 3:
                shareResult();
                return true;
            case 4:
                restartLevel(session.getNextLevel(true));
                return true;
            case 5:
                super.showScores(false);
                return true;
            default:
                break;
        }
        finished = true;
        return true;
	}
	
	@Override
    public void onTick() {
        super.onTick();
        if (finished) {
            finished = false;
            if (session.hasNextLevel()) {
                restartLevel(session.getNextLevel(false));
            } else {
                game.currentElement = new LevelSelectState(game);
            }
        }
    }
	
	@Override
    public void onBack() {
        game.currentElement = new LevelSelectState(game);
    }

}
