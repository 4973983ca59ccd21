/*
 * Shows the inherited data-transfer screen and returns to a new main menu on update.
 */
package minesweeper;

import com.alleto.newelements.GameContext;

public class HelpScreen extends game.DataTransferScreen {

	public HelpScreen(GameContext context) {
		super(context);
	}

	@Override
	public void update()
	{
		this.state.currentElement = new MainMenuScreen(this.state);
	}

}
