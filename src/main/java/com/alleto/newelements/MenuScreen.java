/*
 * Menu screen built on BaseMenuScreen. The constructor drops a resumable special-level save that
 * belongs to a different special level and adds a tip panel for players with enough games. onHit
 * maps the base hit-test result to the next screen element stored in the game context, and update
 * moves straight on to the mode select screen.
 */
package com.alleto.newelements;

import game.Assets;
import game.BaseMenuScreen;
import game.FirstLevel;
import game.SaveGame;
import game.SecondLevel;
import game.TouchEvent;
import ui.InfoPanel;

public class MenuScreen extends BaseMenuScreen {

	public MenuScreen(GameContext gameContext) {
		super(gameContext, true);

		// inspect special level, should be valid
		if (canResume) {
			// A mode 3 save whose score differs from the current special level id is deleted and
			// cannot be resumed.
			if (state.savedGame != null && ((GameSession) state.savedGame).mode == 3 &&
					((GameSession) state.savedGame).score != state.specialHandler.getLevelId()) {
				// played other special level - do not resume
				state.savedGame = null;
				SaveGame.deleteSave(state.activity, state.gameMode);
				canResume = false;
			}
		}

		// The tip panel appears once ile_gier reaches 11 or more.
		if (state.prefs.getInt("ile_gier") >= 11) {
			header = new InfoPanel(state.screen.infoStyle, Assets.screenWidth - 2 * margin, Assets.screenWidth, Assets.screenHeight, state.activity.getString(R.string.tip), state.activity.getString(R.string.tip1)
					, -16040324);
		}
	}

	@Override
	public boolean onHit(int inputx, int inputy) {
		// A hit counts only after a touch-down has set touched.
		if (!touched) {
			return false;
		}

		int res = super.hitTest(inputx, inputy);
		state.screen.reset();

		// A miss redraws the menu. Codes 4 and 3 return at once, and codes 0, 1, 2 and 5 fall
		// through to return true.
		if (res < 0) {
			onBackPressed();
			return true;
		}
		if (res == 4) {
			state.currentElement = new FirstLevel(state);
			return true;
		}
		if (res == 3) {
			super.toggleSoundSilent();
			return true;
		}

		// Code 0 pauses the context and opens a game screen with no extra arguments.
		if (res == 0) {
			GameContext gameContext = state;
			gameContext.paused = true;
			gameContext.currentElement = new GameScreen(gameContext, null, null);
		}

		if (res == 1) {
			GameContext gameContext = state;
			gameContext.currentElement = new MainMenuScreen3(gameContext);
		}

		if (res == 2) {
			GameContext gameContext = state;
			gameContext.skipWatchPrompt = true;
			gameContext.currentElement = new SecondLevel(gameContext);
		}

		if (res == 5) {
			state.currentElement = new GameSelectScreen(state, true);
		}
		return true;
	}

	@Override
	public void update() {
		// Each update queues music when sound is on and replaces this element with a mode select
		// screen.
		GameContext gameContext = state;
		if (gameContext.soundOn) {
			gameContext.screen.musicPending = true;
		}

		gameContext.currentElement = new ModeSelectScreen(gameContext);
	}

	@Override
	public boolean handleTouchDown(int inputx, int inputy, TouchEvent event) {

		// The touch-down is always consumed after the base class handles it.
		super.handleTouchDown(inputx, inputy, event);
		return true;
	}

	@Override
	protected boolean shouldShowIcon() {
		return state.isEarlyLevelDone(state);
	}

	/**
	 * The menu counts as locked until the first level has scores.
	 */
	protected boolean isLocked() {
		return !state.levels[0].hasScores();
	}

}
