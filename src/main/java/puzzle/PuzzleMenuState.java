/*
 * Data-transfer screen whose update returns to the puzzle main menu.
 */
package puzzle;

import com.alleto.newelements.GameContext;

import game.DataTransferScreen;

public class PuzzleMenuState extends DataTransferScreen
{
	public PuzzleMenuState(GameContext context) 
	{
		super(context);
	}
	
	@Override
	public void update() 
	{
		state.currentElement=new PuzzleMainMenuState(state);
	}
}
