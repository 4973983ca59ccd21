/*
 * Achievements screen that returns to the puzzle main menu on update; sharing builds a score
 * history and hands it to promptSpecialScore.
 */
package puzzle;

import com.alleto.newelements.AchievementsMenuScreen;
import com.alleto.newelements.GameContext;
import com.alleto.newelements.MainMenuScreen2;

import app.usage.UsageHistory;

public class PuzzleShareState extends AchievementsMenuScreen
{
	public PuzzleShareState(GameContext context) 
	{
		super(context);
	}

	@Override
	public void update() 
	{
		state.currentElement=new PuzzleMainMenuState(state);
	}

    @Override
    protected void shareScore()
    {
        final UsageHistory history=new UsageHistory(state.activity,10);

        // Posted to the activity's handler so the prompt runs on that handler's thread, not the
        // caller's.
        state.activity.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                MainMenuScreen2.promptSpecialScore(history,state);
            }
        });
	}
}
