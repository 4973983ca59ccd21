/*
 * Draws the main menu: a title, a logo, a play button, a row of three icons, the sound button, an
 * extras button, a timed rating hint and the HUD. It has two arrangements, a stacked one in
 * drawContent and a flatter one in draw. The constructor uses RatingPrompts to choose the large
 * layout and the pressed-icon variant, and it precomputes contentHeight, the spare vertical space
 * that both draw methods divide into gaps. Controls are drawn in a fixed order, so the play button
 * is hit index 0, the icons are 1 to 3 and the extras button is 6. The back key requests an
 * update, and update replaces the screen with GameSelectScreen.
 */
package com.alleto.newelements;

import android.graphics.Canvas;

import app.graphics.BitmapSprite;
import game.Assets;
import game.ResourceUtils;
import game.TouchEvent;

/**
 * Base screen for the main menu.
 */
public abstract class MainMenuScreen extends GameLogic {

    // When set, a pulse label marks the play button.
    public boolean showOverlay = false;
    /**
     * Set by markRateShown and never cleared. While it is false, the HUD's bonus flag stays off.
     */
    private boolean rateShown = false;
    /**
     * True when a rating is due. It selects the shared play sprite and allows the rating hint.
     */
    protected boolean useLargeLayout = false;
	protected BitmapSprite playIcon;
	/**
	 * Set by hideExtraButton. The middle icon becomes an empty area, and in drawContent the side
	 * icons move half a button width closer to the centre.
	 */
	private boolean compactLayout;
	public boolean hasExtraButton;
	/**
	 * Centre of the play button from the last draw, used to place the pulse label.
	 */
	private int buttonCenterX;
	/**
	 * Incremented once per tick; half of it is passed to the rating hint text renderer.
	 */
	protected int frameCount;
	protected int iconRowHeight;
	/**
	 * Spare vertical space after the ad, the icon row and the gaps. It never goes below 0.
	 */
	protected int contentHeight;
	private int buttonY;

	
	public MainMenuScreen(GameContext state) {
		super(state, true);

		useLargeLayout = RatingPrompts.isRatingDue(state);
		hasExtraButton = !RatingPrompts.isMaybeRated(state);
		if (useLargeLayout) {
			// The large layout reuses shared sprite 4. Otherwise sprite 5 is loaded at the screen
			// scale.
			playIcon = state.screen.sprites[4];
		} else {
			playIcon = Assets.loadSprite(5, state.activity, state.activity.screenInfo.getScale());
		}

        // Building the menu is also an occasion to try a fullscreen ad.
        state.activity.tryShowFullscreenAd();

        // Cache layout calculations
        iconRowHeight = state.screen.sprites[13].getHeight();
        // When state.landscape the logo is not subtracted and only two icon gaps are reserved;
        // otherwise three gaps plus the logo.
        if (state.landscape) {
            contentHeight = Assets.screenHeight
                            - Assets.adHeight
                            - iconRowHeight
                            - state.screen.iconGap * 2;
        } else {
            contentHeight = Assets.screenHeight
                            - Assets.adHeight
                            - iconRowHeight
                            - state.screen.iconGap * 3
                            - state.screen.logo.height;
            // If the logo leaves no room, its height is given back. Example: 800 - 100 ad - 200
            // row - 300 gaps - 250 logo = -50, which becomes 200.
            if (contentHeight < 0) contentHeight += state.screen.logo.height;
        }
        if (contentHeight < 0) contentHeight = 0;
	}

    /**
     * Shows the rating hint during the first seconds if there is room below the given position.
     */
    private void drawRateHint(Canvas c, int top) {
        // Shown only during the first 9 seconds of the large layout, and only if at least 1.5 text
        // heights remain above the ad. It is drawn 1.2 text heights above the ad.
        if (elapsedMillis() < 9000 && useLargeLayout) {
            int spaceAvailable = Assets.screenHeight - Assets.adHeight - top;
            if (spaceAvailable >= state.screen.textRenderer.height * 15 / 10)
                state.screen.textRenderer.drawText(c, Assets.screenWidth/2, Assets.screenHeight - Assets.adHeight - state.screen.textRenderer.height * 12 / 10, state.activity.getString(R.string.napis_please_rate_game), frameCount / 2);
        }
    }
	
	@Override
	public void drawContent(Canvas c) {
        if (state.background.draw(c, state, state.screen.adState, false)) return;
		boolean enabled = state.currentElement.hasHitAreas() ? false : true;

		// Example: with contentHeight 300 and iconRowHeight 200, the title centre is at 200 and y
		// moves to 300. The logo goes at 330, and the play button goes at 75 + 330 + the logo
		// height + half a gap.
		int y = contentHeight/3;
        y += iconRowHeight/2;

		state.screen.drawTitle(c, Assets.screenWidth/2, y);
        y += iconRowHeight / 2;
		if (contentHeight > 0) {
			y += contentHeight/10;
			state.screen.logo.draw(c, Assets.screenWidth/2, y);
			y += state.screen.logo.height;
		}
	
		y = contentHeight/4 + y + state.screen.iconGap/2;
	
        // Draw play button
        state.screen.drawButton(c, Assets.screenWidth / 2, y, enabled, ResourceUtils.getString(state.activity, R.string.button_play), state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 0);

        // Remember the play button position for the pulse label
        buttonCenterX = Assets.screenWidth / 2;
        buttonY = y;

        // In the compact layout the side icons sit closer to the centre, because the middle icon
        // is gone.
        int halfOffset = compactLayout ? (slotCenterOffset - state.screen.buttonWidth / 2) : slotCenterOffset;

        // The pressed variant of the left icon is used only when the large layout and the extra
        // button both apply.
        if (useLargeLayout && hasExtraButton)
            state.screen.drawPressedIcon(c, Assets.screenWidth / 2 - halfOffset, y + state.screen.iconGap, enabled, playIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 1);
        else
            state.screen.drawIcon(c, Assets.screenWidth / 2 - halfOffset, y + state.screen.iconGap, enabled, playIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 1);
        // addEmptyArea stands in for the middle icon so the following controls keep their hit
        // indices.
        if (compactLayout) {
            addEmptyArea(enabled);
        } else
            state.screen.drawIcon(c, Assets.screenWidth / 2, y + state.screen.iconGap, enabled, state.screen.sprites[3], state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 2);
        state.screen.drawIcon(c, Assets.screenWidth / 2 + halfOffset, y + state.screen.iconGap, enabled, state.screen.sprites[14], state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 3);

        // The sound button and one empty area fill the hit indices between the right icon and the
        // extras button.
        state.screen.drawSoundButton(c, enabled, state.screen.footerHighlighted);

        super.addEmptyArea(enabled);

        // Extras button below the icon row
        state.screen.drawButton(c, Assets.screenWidth / 2, y + state.screen.iconGap * 2, enabled, ResourceUtils.getString(state.activity, R.string.button_extra), state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 6);

        // The hint's space is measured from half a gap below the extras button.
        drawRateHint(c, y + (state.screen.iconGap * 2 + state.screen.iconGap / 2));

        // The HUD bonus flag is true only when no overlay is shown, the rate hint has been shown
        // and a bonus is available.
        state.screen.drawHud(c, enabled, (showOverlay || !rateShown || !state.coinManager.isBonusAvailable()) ? false : true);
		
		if (showOverlay && state.bonusAnimator != null) {
			state.bonusAnimator.drawPulseLabel(c, buttonCenterX, buttonY, null, 0, false, null);
		}
        state.background.drawOverlay(c, state, state.screen.adState, false);
	}

	@Override
	public void draw(Canvas c) {
        if (state.background.draw(c, state, state.screen.adState, false)) return;
		boolean enabled = state.currentElement.hasHitAreas() ? false : true;

		// Same title height as in drawContent, but here the logo goes beside the title instead of
		// below it.
		int titleY = contentHeight / 3 + iconRowHeight / 2;

		// Logo on both sides of the title: centred in the side space when it fits, else at the screen edges
		int sideSpace = (Assets.screenWidth - state.screen.sprites[13].getWidth()) / 2;
		if (state.screen.logo.width < sideSpace) {
			state.screen.logo.drawCentered(c, sideSpace / 2, titleY);
			state.screen.logo.drawCentered(c, Assets.screenWidth - sideSpace / 2, titleY);
		} else {
			state.screen.logo.drawTopLeft(c, 0, titleY - state.screen.logo.height / 2);
			state.screen.logo.drawTopLeft(c, Assets.screenWidth - state.screen.logo.width, titleY - state.screen.logo.height / 2);
		}
		state.screen.drawTitle(c, Assets.screenWidth / 2, titleY);

		// The button row sits two thirds of the spare space below the icon row height. Example:
		// contentHeight 300, iconRowHeight 200 and iconGap 100 give y = 200 + 200 + 50 = 450.
		int y = contentHeight * 2 / 3 + iconRowHeight + state.screen.iconGap / 2;

        // Draw play button
        state.screen.drawButton(c, Assets.screenWidth / 2, y, enabled, ResourceUtils.getString(state.activity, R.string.button_play), state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 0);

        buttonCenterX = Assets.screenWidth / 2;
        buttonY = y;

        if (useLargeLayout && hasExtraButton)
            state.screen.drawPressedIcon(c, Assets.screenWidth / 2 - slotCenterOffset, y, enabled, playIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 1);
        else
            state.screen.drawIcon(c, Assets.screenWidth / 2 - slotCenterOffset, y, enabled, playIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 1);

        int extraX = Assets.screenWidth / 2;
        if (compactLayout) {
            addEmptyArea(enabled);
        } else {
            // Moves the middle icon left by half the distance between button and icon centres,
            // then right by half a button width; the extras button is then placed one
            // slotCenterOffset to its right.
            int iconX = extraX - (slotCenterOffset + state.screen.buttonWidth / 2 + state.screen.iconWidth / 2) / 2 + state.screen.buttonWidth / 2;
            state.screen.drawIcon(c, iconX, y + state.screen.iconGap, enabled, state.screen.sprites[3], state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 2);
            extraX = iconX + slotCenterOffset;
        }
        // Unlike the middle icon, the right icon stays on the button row and keeps a fixed offset
        // whatever the layout.
        state.screen.drawIcon(c, Assets.screenWidth / 2 + slotCenterOffset, y, enabled, state.screen.sprites[14], state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 3);

        state.screen.drawSoundButton(c, enabled, state.screen.footerHighlighted);

        super.addEmptyArea(enabled);

        // The extras button is centred on the screen in the compact layout. Otherwise it sits one
        // slot offset right of the middle icon.
        state.screen.drawButton(c, extraX, y + state.screen.iconGap, enabled, ResourceUtils.getString(state.activity, R.string.button_extra), state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 6);

        drawRateHint(c, y + (state.screen.iconGap + state.screen.iconGap / 2));

        state.screen.drawHud(c, enabled, (showOverlay || !rateShown || !state.coinManager.isBonusAvailable()) ? false : true);

		if (showOverlay && state.bonusAnimator != null) {
			state.bonusAnimator.drawPulseLabel(c, buttonCenterX, buttonY, null, 0, false, null);
		}
        state.background.drawOverlay(c, state, state.screen.adState, false);
	}

    /**
     * Shows a dialog about the extras, offering to open the extras page.
     */
	public void showExtraDialog() {
		// Only the confirm choice acts, by opening page 3. The other two choices do nothing.
		Dialog2 dialog = new Dialog2();
		dialog.setTitle(state.activity.getString(R.string.our_extra));
		dialog.setMessage(state.activity.getString(R.string.our_extra_body));
		dialog.setShowImage(false);
		dialog.setListener(new Dialog2.DialogButtonListener() {

			@Override
			public void onNever() {}

			@Override
			public void onConfirm() {
				state.activity.openPage(3);
			}

			@Override
			public void onLater() {}
			
		});
		dialog.show(state.activity, state.activity.handler);
	}

	@Override
	public void onTick() {
		state.background.release();
		// The footer highlight ends after 6 seconds, or as soon as sound is on.
		if (elapsedMillis() > 6000 || state.soundOn) state.screen.footerHighlighted = false;
		super.resetPlayback();
		frameCount++;
	}

	@Override
	public boolean handleTouchDown(int x, int y, TouchEvent event) {
		super.handleTouchDown(x, y, event);
		// Touches are passed to the base class but always reported as not consumed.
		return false;
	}
	
	public void hideExtraButton() {
		compactLayout = true;
	}

	public void markRateShown(boolean b) {
		// Once set, rateShown stays true, which lets the HUD bonus flag turn on.
		rateShown = true;
	}

	@Override
	public boolean onBackPressed() {
		super.requestUpdate();
		return true;
	}

	@Override
	public void update() {
		// Back from a hub returns to the game picker.
		state.currentElement = new GameSelectScreen(state, true);
	}

}
