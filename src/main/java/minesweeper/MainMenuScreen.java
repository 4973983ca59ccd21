package minesweeper;

import com.alleto.newelements.GameContext;

public class MainMenuScreen extends com.alleto.newelements.MainMenuScreen {

	public MainMenuScreen(GameContext context) {
		super(context);
		super.hideExtraButton();
	}

	/**
	 * Touches are ignored unless a press began on this screen; any hit button clears the screen
	 * highlight.
	 */
	@Override
	public boolean onHit(int x, int y) {
		if (!touched)
			return false;
		int button = super.hitTest(x, y);
		if (button >= 0)
			context.screen.highlighted = false;
		switch (button)
		{
		case 0: context.currentElement = new DifficultyScreen(this.context); break;
		// In the large layout this hides the extra button and redraws; otherwise it switches the
		// activity mode to 0.
		case 1: if (useLargeLayout) { hasExtraButton = false; context.activity.requestRedraw(); } else context.activity.setMode(0); break;
		case 2: break;
		case 3: context.currentElement = new HelpScreen(this.context); break;
		case 4: super.toggleSoundSilent(); break;
		case 5: break;
		case 6: playSound(); break;
		case 7: update(); break;
		// Returns false for no button, so the hit is not consumed.
		default: return false;
		}
		return true;
	}
}
