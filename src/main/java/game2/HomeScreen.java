/*
 * Routes hits on the home menu to new screens, outside pages, the sound toggle or an extra dialog.
 */
package game2;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.MainMenuScreen;

/**
 * Main menu of Marker, Match 3 and Popper (state.gameMode 6, 7 or 8): play, share, About and
 * sound; back leads to the game picker.
 */
public class HomeScreen extends MainMenuScreen
{
	@Override
	public boolean onHit(int x,int y)
	{
		// Hits are ignored until a touch has been registered.
		if(!touched)
			return false;

		int index = super.hitTest(x,y);

		if (index >= 0)
			state.screen.footerHighlighted = false;

		switch (index)
		{
			case 0:
				state.currentElement=new MenuScreen(state);
				break;
			case 1:
				// A large layout opens the rate page and drops the extra button; otherwise page 0
				// opens.
				if (useLargeLayout)
				{
					hasExtraButton = false;
					state.activity.openRatePage();
				}
				else
					state.activity.openPage(0);
				break;
			case 2:
				state.currentElement=new PromptScreen(state);
				break;
			case 3:
				state.currentElement=new PauseScreen(state);
				break;
			case 4:
				super.toggleSoundSilent();
				break;
			case 6:
				showExtraDialog();
				break;
			case 7:
				update();
				break;
			// Index 5 is consumed with no action, while misses and unknown indices return false.
			case 5:
				break;
			default:
				return false;
		}

		return true;
	}

	public HomeScreen(GameContext state)
	{
		super(state);
	}
}
