/*
 * Main menu that maps the button ids from hitTest() to screens or actions: level select, rating or
 * page opening, sharing, leaving, the sound toggle and an extra dialog.
 */
package app.pairs;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.MainMenuScreen;

public class MenuState extends MainMenuScreen {

    @Override
    public boolean onHit(int x, int y) {
        // Hits are ignored and not consumed while touched is false.
        if (!touched) {
            return false;
        }
        int buttonId = hitTest(x, y);
        if (buttonId >= 0) {
            // Any hit on a button clears the footer highlight.
            state.screen.footerHighlighted = false;
        }
        switch (buttonId) {
            case 0:
                state.currentElement = new LevelSelectState(state);
                return true;
            case 1:
                // On the large layout the extra button is hidden before the rating page opens.
                if (useLargeLayout) {
                    hasExtraButton = false;
                    state.activity.openRatePage();
                } else {
					state.activity.openPage(0);
				}
                return true;
            case 2:
                state.currentElement = new ShareState(state);
                return true;
            case 3:
                state.currentElement = new BackToMenuState(state);
                return true;
            case 4:
				toggleSoundSilent();
				return true;
            case 5:
                // Button 5 is consumed without any action.
                return true;
            case 6:
                showExtraDialog();
                return true;
            case 7:
                update();
                return true;
            default: 
                return false;
        }
    }

    public MenuState(GameContext context) {
        super(context);
    }    
}
