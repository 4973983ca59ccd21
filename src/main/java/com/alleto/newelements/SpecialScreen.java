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

	private boolean extraTapped = false;
	private GameSession gameState;

	public SpecialScreen(GameContext a) {
		super(a);
		label = state.activity.getString(R.string.button_special);
		
		gameState = (GameSession) state.savedGame;
		RatingPrompts.setLastWon(state, gameState.gameOver);

		// Only the first prompt that is displayed is shown: notifications, then score read, then
		// rating; the fullscreen ad appears only if none was shown.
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

        boolean showScore = state.specialHandler.hasPlayedGames();
        if (gameState.gameOver) {
            rows.add(new SpriteSlot(state, R.string.napis_score, gameState.getRemaining(), 1));
            rows.add(new SpriteSlot(state, R.string.napis_best_score, state.specialHandler.getBestScore(), 1));
        }
        super.setLevelVisible(false);
        super.setScoreVisible(showScore);

	}

	public static boolean showNotificationPrompt(final GameContext a, boolean force) {
		if (a == null) return false;
		SpecialLevelLoader v = a.specialHandler;
		if (v == null) return false;
		// Without force, the dialog shows only when notifications are not yet allowed and this is
		// the first special game.
		if (!force && v.isAllowed()) return false;
		if (!force && !a.specialHandler.isFirstGame()) return false;
        // Showing needs the activity handler; without it false is returned so the caller may try
        // another prompt.
        if (a.activity.handler == null) return false;
		
		Dialog2 h = new Dialog2();
		h.setShowImage(false);
		h.setShowNever(true);
		h.setNeverText(a.activity.getString(R.string.no));
		h.setShowLater(false);
		if (Assets.proVersion) h.setTitle(a.activity.getString(R.string.app_name_pro));
		else h.setTitle(a.activity.getString(R.string.app_name));
		h.setMessage(a.activity.getString(R.string.ask_about_notification));
		h.setListener(new Dialog2.DialogButtonListener() {

			@Override
			public void onConfirm() {
				a.specialHandler.setAllow(true);
				scheduleReminderAlarm(a);
			}

			@Override
			public void onNever() {
				a.specialHandler.setAllow(false);
			}

			@Override
			public void onLater() {}
			
		});
		h.show(a.activity, a.activity.handler);

		return true;
	}

	protected static void scheduleReminderAlarm(GameContext a) {
		Intent intent = new Intent(a.activity, AlarmReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a repeat call
		// replaces the earlier alarm.
		PendingIntent recurringReminder = PendingIntent.getBroadcast(a.activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Calendar reminderCal = Calendar.getInstance();
		long reminderTime = reminderCal.getTimeInMillis();
		// The first trigger is 12 hours minus 5 s in the past, so the repeating alarm fires about
		// 5 s from now, then every half day.
		long alarmTime = reminderTime - (12 * 60 * 60 * 1000) + 5000;
		AlarmManager manager = (AlarmManager)a.activity.getSystemService(Context.ALARM_SERVICE);
		manager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_HALF_DAY, recurringReminder);
	}

    @Override
    public boolean onHit(int x, int y) {
        if (!touched) return false;
        int t = super.hitTest(x, y);
        switch (t) {
            case 1:
                // Show the score prompt on the UI handler
                state.activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainMenuScreen2.promptLevelScore(3, state);
                    }
                });
                return true;
            // Case 4 falls through into default on purpose: it records the extras tap and then
            // finishes like any other hit.
            case 4:
                extraTapped = true;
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
        // A finished game over without the extras tap goes to the Classic hub; any other finish starts
        // a new special game.
        if (finished && gameState.gameOver && !extraTapped) {
            state.currentElement = new ModeSelectScreen(state);
        } else if (finished) {
			// Start a new special game
			state.gameLevel = gameState.level;
			state.savedGame = null;
			
			// The save is deleted before the new GameScreen is built, so the new game does not
			// resume the old one.
			SaveGame.deleteSave(state.activity, state.gameMode);
			
			state.currentElement = new GameScreen(state, state.specialHandler.levelGridA, state.specialHandler.levelGridB);
		}
	}
	

	@Override
	public void onAccepted2() {
        state.activity.openPage(0);
	}

	@Override
	public void update() {
		state.currentElement = new ModeSelectScreen(state);
	}
}
