/*
 * Shows the result of a special game and decides what follows it. The constructor shows at most
 * one prompt, trying the notification request, then score reading, then rating, and falls back to
 * a fullscreen ad. For a finished game it also adds score and best-score rows and a particle
 * effect. onHit sets finished, plus restartTapped for index 4, and onTick then either leaves for
 * ModeSelectScreen or deletes the save and starts a new GameScreen. The static
 * showNotificationPrompt and scheduleReminderAlarm take the context as an argument.
 */
package com.alleto.newelements;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import game.SaveGame;
import game.Assets;
import game.ParticleEffect;
import game.SpriteSlot;

import java.util.Calendar;

/**
 * Result screen shown after a special game.
 */
public class SpecialScreen extends AbstractResultScreen implements ScoreReadPrompt.ScoreReadCallback {

	private boolean restartTapped = false;
	/**
	 * state.savedGame must be a GameSession when the screen is built, or the cast throws
	 * ClassCastException. onTick later reads its level.
	 */
	private GameSession gameState;

	public SpecialScreen(GameContext state) {
		super(state);
		label = state.activity.getString(R.string.button_special);
		
		gameState = (GameSession) state.savedGame;
		RatingPrompts.setLastWon(state, gameState.gameOver);

		// Each prompt is tried only if the previous one showed nothing, so at most one dialog
		// appears, and the ad only when none did.
		boolean displayed = showNotificationPrompt(state, false);
		if (!displayed) {
			displayed = ScoreReadPrompt.askScoreRead(state, this);
		}
        if (!displayed) {
			displayed = RatingPrompts.addGamesAndPrompt(state, 1);
		}
		if (!displayed) {
            state.activity.tryShowFullscreenAd();
		}
		if (gameState.gameOver) {			
			effect = new ParticleEffect();
		}
		showRow = false;

        // The score is visible only once special games have been played.
        boolean showScore = state.specialHandler.hasPlayedGames();
        if (gameState.gameOver) {
            rows.add(new SpriteSlot(state, R.string.napis_score, gameState.getRemaining(), 1));
            rows.add(new SpriteSlot(state, R.string.napis_best_score, state.specialHandler.getBestScore(), 1));
        }
        super.setLevelVisible(false);
        super.setScoreVisible(showScore);

	}

	/**
	 * Without force, the dialog appears only when reminders are not yet allowed and this is the
	 * first special game. It returns false when the context, loader or handler is missing, and
	 * true once the dialog is shown. Confirm allows reminders and schedules the alarm, the "no"
	 * button stores a refusal, and there is no later button.
	 */
	public static boolean showNotificationPrompt(final GameContext state, boolean force) {
		if (state == null) return false;
		SpecialLevelLoader loader = state.specialHandler;
		if (loader == null) return false;
		if (!force && loader.isAllowed()) return false;
		if (!force && !state.specialHandler.isFirstGame()) return false;
        if (state.activity.handler == null) return false;
		
		Dialog2 dialog = new Dialog2();
		dialog.setShowImage(false);
		dialog.setShowNever(true);
		dialog.setNeverText(state.activity.getString(R.string.no));
		dialog.setShowLater(false);
		if (Assets.proVersion) dialog.setTitle(state.activity.getString(R.string.app_name_pro));
		else dialog.setTitle(state.activity.getString(R.string.app_name));
		dialog.setMessage(state.activity.getString(R.string.ask_about_notification));
		dialog.setListener(new Dialog2.DialogButtonListener() {

			@Override
			public void onConfirm() {
				state.specialHandler.setAllow(true);
				scheduleReminderAlarm(state);
			}

			@Override
			public void onNever() {
				state.specialHandler.setAllow(false);
			}

			@Override
			public void onLater() {}
			
		});
		dialog.show(state.activity, state.activity.handler);

		return true;
	}

	protected static void scheduleReminderAlarm(GameContext state) {
		Intent intent = new Intent(state.activity, AlarmReceiver.class);
		// The fixed request code and FLAG_UPDATE_CURRENT make each call reuse the same pending
		// broadcast, so the repeating alarm is replaced instead of duplicated.
		PendingIntent recurringReminder = PendingIntent.getBroadcast(state.activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Calendar reminderCal = Calendar.getInstance();
		long reminderTime = reminderCal.getTimeInMillis();
		long alarmTime = reminderTime - AlarmManager.INTERVAL_HALF_DAY + 5000;
		AlarmManager manager = (AlarmManager)state.activity.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and can wake the device. The broadcast then repeats
		// every twelve hours.
		manager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_HALF_DAY, recurringReminder);
	}

    @Override
    public boolean onHit(int x, int y) {
        if (!touched) return false;
        int t = super.hitTest(x, y);
        switch (t) {
            // Index 1 posts the score prompt to the UI handler and keeps the screen. Index 5
            // toggles sound. Every other index finishes the screen.
            case 1:
                // Show the score prompt on the UI handler
                state.activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainMenuScreen2.promptLevelScore(3, state);
                    }
                });
                return true;
            // Case 4 falls through into default on purpose: it records the restart tap and then
            // finishes like any other hit.
            case 4:
                restartTapped = true;
            default:
                finished = true;
                return false;
            case 5:
                super.toggleSound(false);
                return true;
        }
    }

    @Override
	public void onTick() {
		super.onTick();
        // A finished game over without the restart tap goes to the Classic hub; any other finish starts
        // a new special game.
        if (finished && gameState.gameOver && !restartTapped) {
            state.currentElement = new ModeSelectScreen(state);
        } else if (finished) {
			// Start a new special game
			state.gameLevel = gameState.level;
			// The level is carried over, while the saved game is cleared both in memory and on
			// disk before the new GameScreen is built from the special handler's grid and marks.
			state.savedGame = null;
			
			SaveGame.deleteSave(state.activity, state.gameMode);
			
			state.currentElement = new GameScreen(state, state.specialHandler.levelGrid, state.specialHandler.levelMarks);
		}
	}
	

	@Override
	public void onScoreReadAccepted() {
        // Accepting the score-read prompt opens page 0.
        state.activity.openPage(0);
	}

	@Override
	public void update() {
		// A requested update always leaves for ModeSelectScreen, whatever the game's result.
		state.currentElement = new ModeSelectScreen(state);
	}
}
