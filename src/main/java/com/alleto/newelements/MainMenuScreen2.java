/*
 * Draws a menu of buttons with hit numbers 1 to 9, plus side icons, sound and status. Taps on
 * buttons 6 to 9 start score sharing. Each share posts to the activity handler, checks there is
 * something to share, asks for a name in a NameDialog, and then calls an upload method that packs
 * values into uploadScore's positional arguments. uploadScore makes the network calls on a new
 * thread, guarded by the static submitting flag, which all instances share. draw and drawContent
 * lay out the same buttons with different spacing, and both use the hit numbers that onHit
 * switches on.
 */
package com.alleto.newelements;

import ads.BannerAd;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import game.Assets;
import game.ResourceUtils;
import game.TouchEvent;
import app.graphics.BitmapSprite;
import text.TextRenderer;

public  class MainMenuScreen2 extends GameLogic{
	/**
	 * When true, the next onTick clears it, drops menuReady and clears the hit areas.
	 */
	private boolean leaving=false;
	// Set while a score upload thread is running
	static volatile boolean submitting = false;
	

	/**
	 * True only when specialHandler is loaded and has played games. It chooses between one button
	 * and two buttons in the special row.
	 */
	private boolean specialShown = false;
	private BitmapSprite levelsIcon;
	private BitmapSprite trophyIcon;
	private BitmapSprite specialIcon;
	private BitmapSprite scoreIcon;
	private BitmapSprite bottomIcon;


	private TextRenderer.Listener achievementsButton;

	/**
	 * Gates buttons 1 to 5 and the score icons. While it is false, the draw methods add an empty
	 * area in place of each of them.
	 */
	private boolean menuReady;
	/**
	 * One twenty-fourth of the screen width, for example 30 px on a 720 px screen. It places the
	 * side icons.
	 */
	private int margin;

	
	/**
	 * Hides the banner, loads five sprites at the current screen scale and builds the achievements
	 * button. Only a true showPrompt calls RatingPrompts.addGamesAndPrompt with 3.
	 */
	public MainMenuScreen2(GameContext state, boolean showPrompt) {
		super(state);
		
		
		BannerAd ad = state.activity.bannerAd;
		
		if(ad!=null)
			ad.hide();
		levelsIcon = Assets.loadSprite(7, state.activity, state.activity.screenInfo.getScale());
		trophyIcon = Assets.loadSprite(0, state.activity, state.activity.screenInfo.getScale());
		specialIcon = Assets.loadSprite(6, state.activity, state.activity.screenInfo.getScale());
		scoreIcon = Assets.loadSprite(12, state.activity, state.activity.screenInfo.getScale());
		bottomIcon = Assets.loadSprite(11, state.activity, state.activity.screenInfo.getScale());
		
		margin = Assets.screenWidth / 24;
		achievementsButton = state.screen.buttonFactory.createButton(state.activity.getString(R.string.napis_achievements));
		
		
		specialShown = state.specialHandler.isLoaded();
		
		if(specialShown)
		{
			if(!(state.specialHandler.hasPlayedGames()))
				specialShown = false;
		}
		
		menuReady = false;
		// Building the screen clears the upload flag, so an upload thread that is still running no
		// longer blocks a new upload.
		submitting = false;
		
		if(showPrompt)
		RatingPrompts.addGamesAndPrompt(state,3);

	}


	
	/**
	 * If the level has no stored scores, a toast is shown and no dialog opens. The name dialog is
	 * prefilled with the saved player name. Confirming uploads the level's best entry, and
	 * cancelling does nothing.
	 */
	public static void promptLevelScore(int levelIndex, GameContext state)
	{
		if (!state.levels[levelIndex].hasScores())
		{
			state.activity.showToastRes(R.string.to_share_score);
			return;
		}
		
		new NameDialog(state.activity,state.activity.handler,state.activity.getString(R.string.enterName),state.prefs.getPlayerName(),new NameDialog.NameDialogListener()
		{

			@Override
			public void onConfirm(String name) {
				uploadLevelScore(name,levelIndex,state);
			}

			@Override
			public void onCancel() {
				
			}
			
		});
	}
	
	/**
	 * Gated on hasPlayedGames rather than on level scores, yet uploadChallengeScore still reads
	 * levels[0] entry 0.
	 */
	public static void promptChallengeScore(int levelIndex, GameContext state)
	{
		if (!state.specialHandler.hasPlayedGames())
		{
			state.activity.showToastRes(R.string.to_share_score);
			return;
		}
		
		new NameDialog(state.activity,state.activity.handler,state.activity.getString(R.string.enterName),state.prefs.getPlayerName(),new NameDialog.NameDialogListener()
		{

			@Override
			public void onConfirm(String name) {
				uploadChallengeScore(name,levelIndex,state);
			}

			@Override
			public void onCancel() {
				
			}
			
		});
	}
	
	/**
	 * Same flow keyed on a usage history: the history needs hits before the dialog opens, and
	 * confirming uploads that history.
	 */
	public static void promptSpecialScore(final app.usage.UsageHistory history, GameContext state)
	{
		if (!history.hasHits())
		{
			state.activity.showToastRes(R.string.to_share_score);
			return;
		}
		
		new NameDialog(state.activity,state.activity.handler,state.activity.getString(R.string.enterName),state.prefs.getPlayerName(),new NameDialog.NameDialogListener()
		{

			@Override
			public void onConfirm(String name) {
				uploadSpecialScore(name,history,state);
			}

			@Override
			public void onCancel() {
				
			}
			
		});
	}
	
	
	/**
	 * Starts a thread that submits the score, then opens the result page using the returned result
	 * string and the same identifying values. The reporter's failed flag, or any exception, shows
	 * the connection-problem toast. submitting is cleared only after both steps finish, so the
	 * flag covers the whole upload.
	 */
	private static void uploadScore(final String name, final int score, final int number, final int bonus, final int bonusLevel, final int time, final long start, final long seed, final String mode, final int level, final Handler handler, final Context context, final MainActivity activity)
	{
		// Set before the thread starts, on the thread that checked it, so a second quick call
		// sees it.
		submitting = true;
		Thread thread = new Thread() {
			public void run() {
				boolean failed = false;
				
				try
				{
				
					ScoreReporter reporter = new ScoreReporter();
				
				
					String result = reporter.submitScore(name, seed, start, score, mode, level, number, bonus, bonusLevel, time, context);
					
					reporter.openResultPage(name, seed, start, mode, result, level, time, handler, context);
					failed = reporter.failed;
				}
				catch(Exception e)
				{
					failed = true;
				}
		    
			   if (failed) activity.showToastRes(R.string.connectionProblem);
			   
			   submitting = false;
		  }
		};
		thread.start();
	}
	
	public static void uploadLevelScore(String name, int levelIndex, GameContext state)
	{
		// The name is saved before the flag check, so it persists even when this call is skipped
		// because an upload is running.
		state.prefs.setPlayerName(name,30);
		
		if(!submitting)
		{

			// Mode is T when Assets.proVersion is set, otherwise F. The same rule applies in all
			// three upload methods.
			String mode = "T";
			
			if (!Assets.proVersion)
				mode = "F";
			
			int score = state.levels[levelIndex].getEntries()[0].score;
			int bonus = state.levels[levelIndex].getEntries()[0].bonus;
			int moves = state.levels[levelIndex].getEntries()[0].moves;
			int timeTaken = state.levels[levelIndex].getEntries()[0].timeTaken;
			int extra = state.levels[levelIndex].getEntries()[0].extra;
			long start = state.levels[levelIndex].startTime;
			long seed = state.levels[levelIndex].seed;

			
			// Arguments are positional: entry 0's bonus fills the number slot, moves fills the
			// bonus slot, timeTaken fills the bonusLevel slot and extra fills the time slot, with
			// levelIndex as the level.
			uploadScore(name,score, bonus, moves, timeTaken,extra, start, seed,mode,levelIndex, state.activity.handler, state.activity, state.activity);
		
		}
	}
	
	public static void uploadSpecialScore(String name, app.usage.UsageHistory history, GameContext state)
	{
		state.prefs.setPlayerName(name,30);
		
		if(!submitting)
		{

			String mode = "T";
			
			if (!Assets.proVersion)
				mode = "F";
			
			// The history total fills both score slots. lastActiveIndex goes in the time slot and
			// the store id in the level slot, while start and seed come from level 0.
			int scoreVal = history.getTotal();
			int scoreVal2 = history.getTotal();
			int timeVal = history.lastActiveIndex();

			long start = state.levels[0].startTime;
			long seed = state.levels[0].seed;
			
			int boxIndex = history.getStoreId();

			
			uploadScore(name, scoreVal, scoreVal2, 0, 0, timeVal, start, seed,mode,boxIndex, state.activity.handler, state.activity, state.activity);
		
		}
	}
	
	public static void uploadChallengeScore(String name, int levelIndex, GameContext state)
	{
		state.prefs.setPlayerName(name,30);
		
		if(!submitting)
		{

			String mode = "T";
			
			if (!Assets.proVersion)
				mode = "F";
			
			// The special level's best score fills both score fields; the owl count comes from
			// level 0's first entry, and the special level's id goes in the time field.
			int first = state.specialHandler.getBestScore();
			int second = state.specialHandler.getBestScore();
			int owls = state.levels[0].getEntries()[0].timeTaken;
			int levelId = state.specialHandler.getLevelId();
			long start = state.levels[0].startTime;
			long seed = state.levels[0].seed;

			
			// The level slot gets the caller's levelIndex, which is 3 when called from button 7.
			uploadScore(name,first,second,0,owls,levelId, start, seed,mode,levelIndex, state.activity.handler, state.activity, state.activity);
		
		}
	}

	/**
	 * Lays out the rows from a start height measured up from the bottom, then draws the sound
	 * button, the status and the background overlay. The method returns at once when the
	 * background draw reports true.
	 */
	@Override
	public void drawContent(Canvas canvas)
	{
		if (state.background.draw(canvas, state, state.screen.loadingState, false)) return;
		
		boolean noHits = !state.currentElement.hasHitAreas();
		
		int row1 = state.screen.rowSpacing;
		
		// The start is screenHeight minus six row spacings minus half the bottom icon height (the
		// gap term is multiplied by zero). For example, height 1280, row 100 and icon 80 give 640.
		// A 100 px achievements button is then drawn centred at y 320, and the free 540 px moves
		// the start up by 135 to 505. If the button does not fit, it is not drawn, and the start
		// is halved when positive.
		int baseline = Assets.screenHeight-3*Assets.gap*0-row1*6-bottomIcon.getHeight()/2;
		
		if(baseline>achievementsButton.getHeight())
		{
			
			achievementsButton.draw(canvas, Assets.screenWidth/2, baseline/2);
			
			int free = baseline-achievementsButton.getHeight();
			
			if(free>0)
			 baseline-=free/4;
		}
		else
		{
			row1 = state.screen.rowSpacing;
			
			baseline = Assets.screenHeight -3*Assets.gap*0-row1*6-bottomIcon.getHeight()/2;
			
			if(baseline>0)
			 baseline/=2;
			
		}
		
		
		int slot1X = slotLeft;
		int slot2X = slotCenter;
		int slot3X = slotRight;

	
		
		if (menuReady) 
		{
			// The score icons mirror each other: the left centre is margin/64 plus half the icon
			// width from the left edge, and the right centre is the same distance from the right
			// edge.
			scoreIcon.drawCentered(canvas, margin*2.0F/128.0F+scoreIcon.getWidth()/2+margin*0.0F, baseline+row1/2);
			scoreIcon.drawCentered(canvas, Assets.screenWidth-margin*2.0F/128.0F-scoreIcon.getWidth()/2-margin*0.0F, baseline+row1/2);
			super.addEmptyArea(noHits);
		}
		else
			super.addEmptyArea(noHits);
	
		if (menuReady) 
		{
			// Each button is matched against a fixed hit number from 1 to 9. It is highlighted
			// only while a touch is down and hitTest returns that number.
			state.screen.drawButton(canvas, slot1X,baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_levels), levelsIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 1);
		}
		else
			super.addEmptyArea(noHits);
		
		

		if (menuReady) 
		{
			state.screen.drawButton(canvas, slot3X,baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_levels2), levelsIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 2);
		}
		else
			super.addEmptyArea(noHits);
		
		
		baseline+=row1;
		
		if (menuReady) 
		{
			state.screen.drawButton(canvas, slot2X,baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_challenge), levelsIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 3);
		}
		else
			super.addEmptyArea(noHits);
		
		
		baseline+=row1;
		
		if (menuReady) 
		{
			state.screen.drawSpriteButton(canvas, slot1X,baseline, noHits, trophyIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 4);
		}
		else
			super.addEmptyArea(noHits);
		

		
		
		if (menuReady) 
		{
			state.screen.drawButton(canvas, slot3X,baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_sign_out), state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 5);
			// Only the ready path adds the extra half row below the sign-out row.
			baseline+=row1/2;
		}
		else
			super.addEmptyArea(noHits);
		
		
		baseline+=bottomIcon.getHeight()/2+row1/2;
		
	
	
		// The bottom icons sit 3 × margin plus half the icon width from each edge, for example 90
		// px plus half the width on a 720 px screen.
		bottomIcon.drawCentered(canvas, margin*2.0F+bottomIcon.getWidth()/2+margin, baseline);
		bottomIcon.drawCentered(canvas, Assets.screenWidth-margin*2.0F-bottomIcon.getWidth()/2-margin, baseline);	
		
		
		// Special not shown: one centred button uses index 6. Shown: two buttons use indices 6
		// and 7, with side icons.
		if(!specialShown)
		{
			
			state.screen.drawButton(canvas, slot2X,baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_levels), specialIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 6);
				
			addEmptyArea(noHits);
		}
		else
		{
			bottomIcon.drawCentered(canvas, margin*2.0F/128.0F+bottomIcon.getWidth()/2+margin*0.0F, baseline+row1/2);
			bottomIcon.drawCentered(canvas, Assets.screenWidth-margin*2.0F/128.0F-bottomIcon.getWidth()/2-margin*0.0F, baseline+row1/2);	
			
			state.screen.drawButton(canvas, slot1X,baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_levels), specialIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 6);
			state.screen.drawButton(canvas, slot3X,baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_special), specialIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 7);
		}
		
		baseline+=row1;
		
		// This last row, hit numbers 8 and 9, is drawn whether or not menuReady is set.
		state.screen.drawButton(canvas, slot1X, baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_challenge), specialIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 8);
		state.screen.drawButton(canvas, slot3X, baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_levels2), specialIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 9);
		
	
		state.screen.drawSoundButton(canvas,noHits,state.screen.footerHighlighted);
		
		state.screen.drawStatus(canvas, noHits);
		
		state.background.drawOverlay(canvas, state, state.screen.loadingState,false);
	}
	
	/**
	 * Same screen in a tighter layout: the start uses four row spacings instead of six, and the
	 * three top buttons sit one slotWidth apart around the centre. There are no score icons, and
	 * the bottom icons are placed at sideX.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		if (state.background.draw(canvas, state, state.screen.loadingState, false)) return;
		
		boolean noHits = !state.currentElement.hasHitAreas();
		
		int row = state.screen.rowSpacing;
		
		int baseline = Assets.screenHeight-3*Assets.gap*0-row*4-bottomIcon.getHeight()/2;
		
		if(baseline>achievementsButton.getHeight())
		{
			
			achievementsButton.draw(canvas, Assets.screenWidth/2, baseline/2);
			
			int free = baseline-achievementsButton.getHeight();
			
			if(free>0)
			 baseline-=free/4;
		}
		else
		{
			row = state.screen.rowSpacing;
			
			baseline = Assets.screenHeight -3*Assets.gap*0-row*4-bottomIcon.getHeight()/2;
			
			if(baseline>0)
			 baseline/=2;
			
		}
		
		// x of the left side icon; the right one is mirrored
		int sideX = (Assets.screenWidth-slotWidth*3)/4;

		
		int slot1X = slotLeft;
		int slot2X = slotCenter;
		int slot3X = slotRight;
		
	
		// Both branches add the empty area, so in this layout the first slot always holds an empty
		// area.
		if (menuReady) 
		{
			super.addEmptyArea(noHits);
		}
		else
			super.addEmptyArea(noHits);
	
		if (menuReady) 
		{
			// The top row is drawn at the centre minus, at and plus slotWidth, for example x 160,
			// 360 and 560 on a 720 px screen with slotWidth 200.
			state.screen.drawButton(canvas, Assets.screenWidth/2-slotWidth,baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_levels), levelsIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 1);
		}
		else
			super.addEmptyArea(noHits);
		
		

		if (menuReady) 
		{
			state.screen.drawButton(canvas, Assets.screenWidth/2,baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_levels2), levelsIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 2);
		}
		else
			super.addEmptyArea(noHits);
		
		

		if (menuReady) 
		{
			state.screen.drawButton(canvas, Assets.screenWidth/2+slotWidth,baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_challenge), levelsIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 3);
		}
		else
			super.addEmptyArea(noHits);
		
		
		baseline+=row;
		
		if (menuReady) 
		{
			state.screen.drawSpriteButton(canvas, slot1X,baseline, noHits, trophyIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 4);
		}
		else
			super.addEmptyArea(noHits);
		

		
		
		if (menuReady) 
		{
			state.screen.drawButton(canvas, slot3X,baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_sign_out), state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 5);
			baseline+=row/2;
		}
		else
			super.addEmptyArea(noHits);
		
		
		baseline+=bottomIcon.getHeight()/2+row/2;
		
	
	
		// With a 720 px width and slotWidth 200, sideX is (720 − 600) / 4 = 30, so the icons
		// centre at x 30 and 690.
		bottomIcon.drawCentered(canvas, sideX, baseline);
		bottomIcon.drawCentered(canvas, Assets.screenWidth-sideX, baseline);	
		
		
		if(!specialShown)
		{
			
			state.screen.drawButton(canvas, slot2X,baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_levels), specialIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 6);
				
			super.addEmptyArea(noHits);
		}
		else
		{
			
			state.screen.drawButton(canvas, slot1X,baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_levels), specialIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 6);
			state.screen.drawButton(canvas, slot3X,baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_special), specialIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 7);
		}
		
		baseline+=row;
		
		state.screen.drawButton(canvas, slot1X, baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_challenge), specialIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 8);
		state.screen.drawButton(canvas, slot3X, baseline, noHits, ResourceUtils.getString(state.activity, R.string.button_levels2), specialIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX,state.screen.touchY) == 9);
		
	
		state.screen.drawSoundButton(canvas,noHits,state.screen.footerHighlighted);
		
		state.screen.drawStatus(canvas, noHits);
		
		state.background.drawOverlay(canvas, state, state.screen.loadingState,false);
	}
	
	/**
	 * Returns false unless touched is set. Elements 0 to 4 are consumed without action. The score
	 * buttons post their prompt to the activity handler, so the dialog is built after touch
	 * handling returns: 6 shares level 0, 7 shares the challenge with level slot 3, 8 shares level
	 * 1 and 9 shares level 2.
	 */
	@Override
	public boolean onHit(int x, int y)
	{
		if (!touched)
			return false;
		
		int element = super.hitTest(x, y);
	
		switch(element)
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			break;
		
		case 5:
			// onBackPressed always returns true, so this case and the default case both return
			// true.
			if(onBackPressed())
				return true;
			break;
		case 6:

				state.activity.handler.post(new Runnable() {
					public void run() {
						promptLevelScore(0,state);
					};
				});
			break;
			
		case 7:
						state.activity.handler.post(new Runnable() {
					public void run() {
						promptChallengeScore(3,state);
					};
				});
			break;
			
		case 8:

				state.activity.handler.post(new Runnable() {
					public void run() {
						promptLevelScore(1,state);
					};
				});
			
			break;
			
		case 9:

				state.activity.handler.post(new Runnable() {
					public void run() {
						promptLevelScore(2,state);
					};
				});
			
			break;
			
		// 10 toggles sound. 11 opens game selection and returns at once.
		case 10:
			super.toggleSoundSilent();
			break;

		case 11:
			openGameSelect();
			return true;
			
		default:

			if(onBackPressed())
				return true;
		}
		
		return true;
	}

	/**
	 * Shows the current banner ad and sets
	 * state.modeSelectRequested, and always returns true.
	 */
	@Override
	public boolean onBackPressed() {
		
		BannerAd ad = state.activity.bannerAd;
		
		if(ad!=null)
			ad.showCurrentAd();
		
		state.modeSelectRequested = true;
		
		return true;
	}

	
	/**
	 * Background release and playback reset run on every tick. The leaving block runs once each
	 * time the flag is set.
	 */
	@Override
	public void onTick()
	{
		
		
		if(leaving)
		{
			leaving = false;
			menuReady = false;
			super.clearHitAreas();
		}
		
		state.background.release();
		
		super.resetPlayback();
		
	
	}

	/**
	 * Passes the touch to the base class, then returns false whatever the base class did.
	 */
	@Override
	public boolean handleTouchDown(int x, int y, TouchEvent event) {
		
		
		super.handleTouchDown(x, y, event);
		
		return false;
	}


	@Override
	public void update() {
		
	}
}
