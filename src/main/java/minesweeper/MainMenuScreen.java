/*
 * Routes main-menu button hits by index to difficulty selection, the rate or page links, help, the
 * sound toggle, an extra dialog or update. Indices 2 and 5 are consumed with no action.
 */
package minesweeper;

import com.alleto.newelements.GameContext;

public class MainMenuScreen extends com.alleto.newelements.MainMenuScreen {

	public MainMenuScreen(GameContext context) {
		super(context);
		super.hideExtraButton();
	}

	@Override
	public boolean onHit(int x, int y) {
		if (!touched)
			return false;
		int button = super.hitTest(x, y);
		// Any button hit clears the footer highlight, even one with no action.
		if (button >= 0)
			state.screen.footerHighlighted = false;
		switch (button)
		{
		case 0: state.currentElement = new DifficultyScreen(this.state); break;
		// In the large layout this hides the extra button and opens the rate page; otherwise it opens
		// page 0.
		case 1: if (useLargeLayout) { hasExtraButton = false; state.activity.openRatePage(); } else state.activity.openPage(0); break;
		case 2: break;
		case 3: state.currentElement = new HelpScreen(this.state); break;
		case 4: super.toggleSoundSilent(); break;
		case 5: break;
		case 6: showExtraDialog(); break;
		case 7: update(); break;
		// A negative or unknown index returns false so the hit is reported as unhandled.
		default: return false;
		}
		return true;
	}
}
