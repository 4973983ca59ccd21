package com.alleto.newelements;

import game.Assets;
import game.BaseMenuScreen;
import game.FirstLevel;
import game.SaveGame;
import game.SecondLevel;
import game.TouchEvent;
import ui.InfoPanel;

/**
 * Game menu; hitTest result codes map to screens in onHit.
 */
public class MenuScreen extends BaseMenuScreen {

	public MenuScreen(GameContext gameContext) {
		super(gameContext, true);

		// inspect special level, should be valid
		if (canResume) {
			if (context.musicPlayer != null && ((LevelSave) context.musicPlayer).mode == 3 &&
					((LevelSave) context.musicPlayer).score != context.specialHandler.getPlayerId()) {
				// played other special level - do not resume
				context.musicPlayer = null;
				SaveGame.deleteSave(context.activity, context.lastLevel);
				canResume = false;
			}
		}

		// The tip panel appears only once the "ile_gier" counter reaches 11.
		if (context.prefs.getLaunchCount("ile_gier") >= 11) {
			header = new InfoPanel(context.screen.infoStyle, Assets.screenWidth - 2 * margin, Assets.screenWidth, Assets.screenHeight, context.activity.getString(R.string.tip), context.activity.getString(R.string.tip1)
					, -16040324);
		}
	}

	@Override
	public boolean onHit(int inputx, int inputy) {
		if (!active) {
			return false;
		}

		int res = super.hitTest(inputx, inputy);
		context.screen.clearTouch();

		// A miss closes the menu. Codes 4 and 3 return at once, and codes 0, 1, 2 and 5 fall
		// through to return true.
		if (res < 0) {
			super.closeMenu();
			return true;
		}
		if (res == 4) {
			context.currentElement = new FirstLevel(context);
			return true;
		}
		if (res == 3) {
			// Display exit prompt
			super.showExitPrompt();
			return true;
		}

		if (res == 0) {
			GameContext gameContext = context;
			gameContext.paused = true;
			gameContext.currentElement = new GameScreen(gameContext, null, null);
		}

		if (res == 1) {
			GameContext gameContext = context;
			gameContext.currentElement = new MainMenuScreen3(gameContext);
		}

		if (res == 2) {
			GameContext gameContext = context;
			gameContext.unlockedA = true;
			gameContext.currentElement = new SecondLevel(gameContext);
		}

		if (res == 5) {
			openExtraPage();
		}
		return true;
	}

	/**
	 * Each update replaces this menu with ModeSelectScreen.
	 */
	@Override
	public void update() {
		GameContext gameContext = context;
		if (gameContext.soundOn) {
			gameContext.screen.renderEnabled = true;
		}

		gameContext.currentElement = new ModeSelectScreen(gameContext);
	}

	@Override
	public boolean handleTouchDown(int inputx, int inputy, TouchEvent event) {

		super.handleTouchDown(inputx, inputy, event);
		return true;
	}

	@Override
	protected boolean shouldShowIcon() {
		return context.isEarlyLevelDone(context);
	}

	@Override
	protected boolean isLocked() {
		return !context.levels[0].getBestScore();
	}

}
