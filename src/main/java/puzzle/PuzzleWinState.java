/*
 * Result screen shown after a solve. The constructor records the board's score for its level,
 * lists level, score and best score, sets the banner and visible buttons, and updates the rating
 * prompts. A hit picks an action; any other tap sets finished, and the next tick then starts the
 * next level or, after the last one, goes to level select.
 */
package puzzle;

import com.alleto.newelements.AbstractResultScreen;
import com.alleto.newelements.GameContext;
import com.alleto.newelements.MainMenuScreen2;
import com.alleto.newelements.R;
import com.alleto.newelements.RatingPrompts;

import app.usage.UsageHistory;
import game.SpriteSlot;

public class PuzzleWinState extends AbstractResultScreen
{
	private PuzzleBoard board;
	private UsageHistory scores;

    public PuzzleWinState(GameContext context)
    {
        super(context);
        state.activity.bannerAd.hide();
        state.activity.tryShowFullscreenAd();

        label=state.activity.getString(R.string.napis_15_puzzle);

        board=(PuzzleBoard)state.savedGame;
        scores=new UsageHistory(state.activity,10);
        scores.record(board.getLevel(),board.getScore(),true);

        rows.add(new SpriteSlot(context,state.activity.getString(R.string.napis_level)+"  "+PuzzleBoard.getPiecesLabel(state.activity,board.getLevel()),1));
        rows.add(new SpriteSlot(context,R.string.napis_score,board.getScore(),1));

        // A negative best score is left out of the rows.
        if(scores.getBest(board.getLevel())>=0)
            rows.add(new SpriteSlot(context,R.string.napis_best_score,scores.getBest(board.getLevel()),1));

        String subtitle = state.activity.getString(R.string.share_total_15) + " " + scores.getTotal() + ".";
        super.setBanner(state.activity.getString(R.string.good_work),subtitle);

        if(board.hasNextLevel())
            super.setPlayVisible(true);

        super.setLevelVisible(true);
        super.setScoreVisible(true);
        super.setShareVisible(true);

        // Marks this game as won, unlike leaving play through update, which sets it false.
        RatingPrompts.setLastWon(context,true);
        RatingPrompts.addGamesAndPrompt(context,1);
    }

	private void shareResult()
	{
		String shareText=state.activity.getString(R.string.share_total_15);
		String title=state.activity.getString(R.string.share_message_title);

		String text=shareText+" "+scores.getTotal()+".\n";

		shareLater(text,title);
	}

	@Override
	public boolean onHit(int x,int y)
	{
		if(!touched)
			return false;

		int index=super.hitTest(x,y);

		// 0 is consumed with no action; 4 replays the same level, because restart=true keeps the
		// index.
		switch(index)
		{
			case 0:
				return true;
			case 1:
				// Posted to the activity's handler so the prompt runs on that handler's thread.
				state.activity.handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						MainMenuScreen2.promptSpecialScore(scores,state);
					}
				});
				return true;
			case 3:
				shareResult();
				return true;
			case 4:
				startLevel(board.getNextLevelIndex(true));
				return true;
			case 5:
				super.toggleSound(false);
				return true;
			default:
				// The level change waits for the next onTick.
				finished=true;
				return true;
		}
	}

	@Override
	public void update()
	{
		state.currentElement=new PuzzleLevelSelectState(state);
	}

	@Override
	public void onTick()
	{
		super.onTick();

		if(finished)
		{
			finished=false;

			// getNextLevelIndex(false) advances by one here, since hasNextLevel was just checked.
			if(board.hasNextLevel())
				startLevel(board.getNextLevelIndex(false));
			else
				state.currentElement=new PuzzleLevelSelectState(state);
		}
	}

    private void startLevel(int levelIndex)
    {
        PuzzleLevelSelectState.startGame(state,levelIndex);
    }
}
