/*
 * Main menu that maps hit indices to actions: 0 level select, 1 a rating or web page, 2 the share
 * screen, 3 the data-transfer screen, 4 the sound toggle, 6 the extra dialog and 7 update. Any hit
 * clears the footer highlight; index 5 is consumed with no effect, and a miss returns false.
 */
package puzzle;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.MainMenuScreen;

public class PuzzleMainMenuState extends MainMenuScreen
{
	@Override
	public boolean onHit(int x,int y)
	{
		if(!touched)
			return false;

		int index = super.hitTest(x,y);

		if (index >= 0)
			state.screen.footerHighlighted = false;

		switch (index)
		{
			case 0:
				state.currentElement=new PuzzleLevelSelectState(state);
				break;
			case 3:
				state.currentElement=new PuzzleMenuState(state);
				break;
			case 2:
				state.currentElement=new PuzzleShareState(state);
				break;
			case 1:
				if (useLargeLayout)
				{
					hasExtraButton = false;
					state.activity.openRatePage();
				}
				else
					state.activity.openPage(0);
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
			case 5:
				break;
			default:
				return false;
		}

		return true;
	}
	
	public PuzzleMainMenuState(GameContext context) 
	{
		super(context);
	}
}
