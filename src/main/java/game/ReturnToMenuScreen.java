/*
 * Data-transfer screen whose update, reached by Back or a stray tap, replaces the current element
 * with ModeSelectScreen.
 */
package game;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.ModeSelectScreen;

public class ReturnToMenuScreen extends DataTransferScreen
{

	public ReturnToMenuScreen(GameContext state)
	{
		super(state);
	}
	
    @Override
	public void update()
	{
        this.state.currentElement = new ModeSelectScreen(state);
	}
}
