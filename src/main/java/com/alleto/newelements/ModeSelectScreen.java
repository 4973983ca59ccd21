/*
 * Mode-selection menu built on MainMenuScreen. The constructor marks the rate prompt as shown and
 * turns on the overlay until the early level is done. onHit maps each tapped element either to a
 * new current screen or to an action. Game mode 4 sends elements 0 and 2 to other screens, and
 * element 8 opens a coin-bonus dialog only when a bonus is available.
 */
package com.alleto.newelements;

public class ModeSelectScreen extends MainMenuScreen {

	public ModeSelectScreen(GameContext state) {
		super(state);
		this.markRateShown(true);
		if (!state.isEarlyLevelDone(state)) showOverlay = true;
	}

    private void showCoinsDialog() {
        Dialog2 dialog = new Dialog2();
        dialog.setMessage(state.activity.getString(R.string.dialog_coins_body));
        dialog.setOkText(state.activity.getString(R.string.dialog_coins_ok));
        dialog.setTitle(state.activity.getString(R.string.dialog_coins_title));
        dialog.setImageResId(R.drawable.coin);
        dialog.setShowImage(true);
        dialog.setShowNever(false);
        dialog.show(state.activity, state.activity.handler);
        // The listener is set after show(); every path marks the bonus day, and only confirm
        // claims the two bonus coins.
        dialog.setListener(new Dialog2.DialogButtonListener() {
            @Override
            public void onConfirm() {
                state.coinManager.markSpecialDay();
                state.coinManager.addCoins(2);
            }

            @Override
            public void onNever() {
                state.coinManager.markSpecialDay();
            }

            @Override
            public void onLater() {
                state.coinManager.markSpecialDay();
            }
        });
    }

	@Override
	public boolean onHit(int x, int y) {
		
		if (!touched)
			return false;
		
		int element = super.hitTest(x, y);
		
		// Any non-negative element clears the footer highlight first, including values the switch
		// then rejects.
		if (element >= 0) state.screen.footerHighlighted = false;
		
		switch(element)
		{

			case 0:
				
				// Game mode 4 sends both the menu and the play buttons to a different screen
				// family.
				if (state.gameMode == 4)
					state.currentElement = new game.MainMenuScreen(state);
				else
					state.currentElement = new MenuScreen(state);
				
				break;

			case 1:
				
				// In the large layout this drops the extra button and opens the rating page;
				// otherwise it opens page 0.
				if (useLargeLayout) 
				{
					hasExtraButton = false;
					state.activity.openRatePage();
				}
				else
					state.activity.openPage(0);
				
				break;

				
			case 2:
				
				if (state.gameMode == 4)
					state.currentElement = new game.TransitionScreen(state);
				else
					state.currentElement = new MainMenuScreen2(state, false);
				
				break;

			case 3:

				state.currentElement = new game.ReturnToMenuScreen(state);
				break;
			
			case 4:

				 super.toggleSoundSilent();
				
				break;
			// 5 is consumed without action. Values with no case return false, so the caller sees
			// the tap as unhandled.
			case 5:
				
				break;
				
			case 6:
				
				super.showExtraDialog();
				break;
				
			case 7:
				
				update();
				break;
            case 8:
                if (state.coinManager.isBonusAvailable()) showCoinsDialog();
                break;
			default:
				return false;
		}
		
		return true;
	}
}
