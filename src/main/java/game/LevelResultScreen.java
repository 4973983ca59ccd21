/*
 * Builds the result screen shown after a game in mode 2, taking its score and level from the first
 * entry of levels[2]. The constructor fills in the rows, banner, rating state and ad from the
 * current GameSession. onHit handles the result buttons and marks any other hit as finished. On
 * the tick after that, onTick starts a new GameScreen at the stored level, while update leads to
 * MainMenuScreen3.
 */
package game;

import com.alleto.newelements.AbstractResultScreen;
import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameScreen;
import com.alleto.newelements.GameSession;
import com.alleto.newelements.MainMenuScreen2;
import com.alleto.newelements.MainMenuScreen3;
import com.alleto.newelements.RatingPrompts;
import com.alleto.newelements.R;

public class LevelResultScreen extends AbstractResultScreen
{
	private int totalScore;
	private GameSession game;

	
	
	public LevelResultScreen(GameContext state)
	{
		super(state);
		label = this.state.activity.getString(R.string.button_levels2);
		// Negative stored values are clamped to 0, and the level row appears only for levels above
		// 0.
		totalScore = Math.max(0, this.state.levels[2].getEntries()[0].score);
		int level = Math.max(0, this.state.levels[2].getEntries()[0].extra);
		if ( level > 0)
			rows.add(new SpriteSlot(this.state, R.string.napis_level, level, 0));
        // The saved game field holds the current session here; the cast fails if it holds
        // anything else.
        game = (GameSession)this.state.savedGame;
        // A game whose gameOver is true adds its score row and an empty spacer row before the
        // total.
        if (game.gameOver)
        {
            rows.add(new SpriteSlot(this.state, R.string.napis_score, game.getRemaining(), 1));
            rows.add(new SpriteSlot());
        }
        rows.add(new SpriteSlot(this.state, R.string.napis_total_score, totalScore, 1));
        
        this.setPlayVisible(true);
        this.setShareVisible(true);
        this.setScoreVisible(true);
        this.setLevelVisible(true);

        RatingPrompts.setLastWon(this.state, game.gameOver);
        // When gameOver is true and a rating prompt is shown, the fullscreen ad is skipped.
        boolean showAd = true;
        if (game.gameOver)
        {
        	if (RatingPrompts.addGamesAndPrompt(this.state, 1))
        		showAd = false;
        }
        if (showAd)
        	this.state.activity.tryShowFullscreenAd();
        if (game.gameOver)
        {
			effect = new ParticleEffect();
			this.setBanner(this.state.activity.getString(R.string.good_work), this.state.activity.getString(R.string.your_total_score2)+ " " + totalScore + ".");
        }
        else
        {
			this.setBanner(this.state.activity.getString(R.string.try_again), this.state.activity.getString(R.string.your_total_score2)+ " " + totalScore + ".");
        }
	}
    

	
	@Override
	public void update()
	{
        state.currentElement = new MainMenuScreen3(state);
	}




	@Override
	public boolean onHit(int x, int y)
	{
		// Taps are ignored until touched is set.
		if (!touched)
			return false;
		int id = super.hitTest(x, y);
		// Index 0 is consumed with no action.
		if (id == 0)
			return true;
		if (id == 1)
		{
            this.state.activity.handler.post(new Runnable()
            {
				@Override
				public void run()
				{
	            	MainMenuScreen2.promptLevelScore(2, state);
				}
            });
            return true;
		}
		if (id == 3)
		{
            shareLater(this.state.activity.getString(R.string.share_total_score2)+ " " + totalScore + ".\n", this.state.activity.getString(R.string.share_message_title));
			return true;
		}
		if (id == 5)
		{
			super.toggleSound(false);
			return true;
		}
		// Any other index ends the screen, and onTick acts on it.
		super.finished = true;
		return false;
	}

    @Override
    public void onTick()
    {
    	super.onTick();
    	if (finished)
    	{
            // Clears the saved session and deletes slot 0's file, which mode 2 shares, so the new
            // game starts fresh.
            state.gameLevel = levelOf(state);
            state.gameMode  = 2 ;
            state.savedGame = null;
        	SaveGame.deleteSave(this.state.activity, 2);
            this.state.currentElement = new GameScreen(this.state, null, null);
    	}
    }



	public static int levelOf(GameContext state) 
	{
		// Same clamp to 0 as in the constructor.
		return Math.max(state.levels[2].getEntries()[0].extra, 0);
	}




	
}
