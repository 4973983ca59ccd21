package app.pairs;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.MainMenuScreen;

public class MenuState extends MainMenuScreen {

    @Override
    public boolean onTouch(int x, int y) {
        // Inactive menus ignore touches and let others handle them.
        if (!active) {
            return false;
        }
        int buttonId = findButton(x, y);
        // Any recognised button hides the hint before acting.
        if (buttonId >= 0) {
            game.screen.hintVisible = false;
        }
        switch (buttonId) {
            case 0:
                game.currentElement = new LevelSelectState(game);
                return true;
            case 1:
                // In secondary mode the extra button is removed before its action runs, so it is
                // used once.
                if (secondaryMode) {
                    hasExtraButton = false;
                    game.activity.runSecondaryAction();
                } else {
					game.activity.openPage(0);
				}
                return true;
            case 2:
                game.currentElement = new ShareState(game);
                return true;
            case 3:
                game.currentElement = new BackToMenuState(game);
                return true;
            case 4:
				openInfo();
				return true;
            case 5:
                // Button 5 is consumed with no action.
                return true;
            case 6:
                onSpecialButton();
                return true;
            case 7:
                onBack();
                return true;
            default: 
                return false;
        }
    }

    public MenuState(GameContext context) {
        super(context);
    }    
}
