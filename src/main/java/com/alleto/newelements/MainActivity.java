/*
 * Hosts the game in one activity: onCreate installs a crash handler, sets the orientation,
 * measures the screen and starts a splash animator, and when the splash reports back through
 * onResult the activity builds the game context, the banner and interstitial ad controllers, the
 * game view inside a root layout and the promo manager. The lifecycle callbacks then pause and
 * resume the banner, save and load coins, stop and restart the render thread, and queue or stop
 * music. Most outward actions, such as store pages, web pages, settings and toasts, are posted to
 * the shared handler and do nothing while it is null. Ad and position callbacks pass on to the
 * current screen element held by the game context.
 */
package com.alleto.newelements;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.BannerAd;
import ads.BaseAdController;
import ads.CooldownAd;
import ads.InterstitialAd;
import ads.PromoManager;
import app.AppActivity;
import game.Assets;
import game.SaveGame;
import game.TabletDetector;
import support.RandomUtil;
import support.SplashAnimator;
import video.YouTubeLauncher;

public class MainActivity extends AppActivity implements SplashAnimator.ResultListener, BannerAd.BannerLoadListener, BaseAdController.AdStateListener, PositionObserver.PositionCallback {
	static boolean debugMode = false;

	/**
	 * Created in onCreate and stopped in onDestroy; it hands control back through onResult.
	 */
	private SplashAnimator splashAnimator;

	/**
	 * Null until onResult builds it, so each lifecycle method checks it before use.
	 */
	public GameMetrics gameView;
	private float screenDensity;
	private GameContext gameContext;

	/**
	 * Becomes true only at the end of onResult, once ads, the game view and the promo manager
	 * exist.
	 */
	public boolean started = false;
	public TabletDetector screenInfo;
	public PromoManager promoManager;

	private RelativeLayout rootLayout;
	/**
	 * Wall-clock time when focus was last lost; while it is still zero, regaining focus hands
	 * nothing to the saved game.
	 */
	private long pauseTime = 0;
	long createTime = 0;
	public boolean inForeground = false;
	/**
	 * Once the crash handler sets this, later uncaught exceptions that are not ignored are no
	 * longer passed to the default handler.
	 */
	private boolean exitRequested = false;
	/** The default crash handler from before the first activity put its own in place. */
	private static Thread.UncaughtExceptionHandler systemCrashHandler;
	public boolean focusLost=false;
	/**
	 * Written by showToast and showIconToast and read by onWindowFocusChanged to tell a toast's
	 * brief focus grab from a real pause.
	 */
	private long lastToastTime=0;
	/**
	 * Holds the last toast from showToast or showIconToast so hideToast can cancel it; rate toasts
	 * are not kept here.
	 */
	Toast currentToast=null;
	private AudioManager audioManager;
	public boolean positionToastsOn=true;
	public boolean loading = false, ready = false;
	/**
	 * Zero until openRatePage runs, so before that the 3.5 second check in onResume fails.
	 */
	private long ratePageOpenTime;

	/**
	 * A negative width means the display's own pixel size from DisplayMetrics is used; otherwise
	 * the given size is stored. Both sides are then ordered, so 1080 by 1920 gives minSide 1080
	 * and maxSide 1920, before Assets.init gets the density.
	 */
	private void initScreenSize(int screenWidth, int screenHeight) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenDensity = dm.density;

		if (screenWidth < 0) {
			Assets.screenWidth = dm.widthPixels;
			Assets.screenHeight = dm.heightPixels;
		} else {
			Assets.screenWidth = screenWidth;
			Assets.screenHeight = screenHeight;
		}
		Assets.minSide = Math.min(Assets.screenWidth, Assets.screenHeight);
		Assets.maxSide = Math.max(Assets.screenWidth, Assets.screenHeight);
		Assets.init(this, screenDensity, this.screenInfo);
	}

	/**
	 * Posts a view intent for the store search link; a failure to start it, for example when no
	 * app handles it, is swallowed.
	 */
	private void openWebLink() {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				try {
					String url = StoreLinks.marketSearchUrl();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Tablet mode locks landscape and any other device portrait; onCreate calls this before
	 * measuring the screen.
	 */
	public void applyOrientation() {
		if(screenInfo.isTabletMode()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Finishes this instance and starts a new one of the same class, so the new one goes through
	 * onCreate and the splash again.
	 */
	public void restartActivity() {
		if (handler == null) {
			return;
		}

		handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent(MainActivity.this, MainActivity.class);
				MainActivity.this.finish();
				MainActivity.this.startActivity(intent);
			}
		});

	}

	/**
	 * Try to display full screen ad
	 * @return true if displayed
	 */
	public boolean tryShowFullscreenAd() {
		// The promo manager gets the first chance, with its interval and probability read from
		// remote config; when it shows, the interstitial is told an ad was shown and the method
		// returns at once, skipping the music steps below.
		boolean showed = false;

		if (promoManager != null
				&& promoManager.tryShow(gameContext.remoteConfig.getLong("fullScreenTSPAdsDTs", 100L),
				gameContext.remoteConfig.getInt("fullScreenTSPProb", 5))) {
			if (interstitialAd != null) interstitialAd.markAdShown();
			return true;
		} else {
			int r = RandomUtil.nextInt(100);
			int prob = gameContext.remoteConfig.getInt("rewardedAdsProb", 70);

			// Otherwise the interstitial is asked to show, passing the sound flag and the remote
			// muteSoundInAds option; a successful show restarts the promo timer.
			boolean shown = interstitialAd.showAd(gameContext.soundOn,
					gameContext.remoteConfig.getBoolean("muteSoundInAds", false));
			if (shown && promoManager != null) {
				promoManager.resetTimer();
			}
			showed = shown;
		}
		// Music is stopped only when something was actually shown; a refused ad leaves the game
		// running.
		if (gameView != null && showed) {
			gameView.playMusic(null);
		}

		// no music is queued while the ad is shown
		if (showed && gameContext.screen != null) {
			gameContext.screen.musicPending = false;
		}
		return showed;
	}

	public void openRatePage() {
		if (gameContext.remoteConfig.getInt("toastToRate", 1) == 1) {
			try {
				gameContext.activity.showRateToast(Toast.LENGTH_SHORT);
			} catch (Exception ex) {
			}
		}

		// Marked before the page opens; onResume calls clearMaybeRated if the player comes back
		// within 3.5 seconds.
		RatingPrompts.markRated(gameContext);

		// Remember when we opened Play so we can detect a quick back press
		ratePageOpenTime = System.currentTimeMillis();
		if (handler == null) {
			return;
		}

		handler.post(new Runnable() {
			public void run() {
				try {
					String url;
					// The pro build links to the pro package's details page and any other build to
					// the free one.
					if (Assets.proVersion) {
						url = StoreLinks.marketDetailsUrl("com.example.newelementspro");
					} else {
						url = StoreLinks.marketDetailsUrl("com.example.newelements");
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Only the confirm button does something, posting the store search; the later and never
	 * handlers are empty.
	 */
	public void showOurGamesDialog() {
		Dialog2 dialog = new Dialog2();
		dialog.setTitle(gameContext.activity.getString(R.string.our_games));
		dialog.setShowImage(false);
		dialog.setMessage(gameContext.activity.getString(R.string.our_games_body));
		dialog.setListener(new Dialog2.DialogButtonListener() {
			@Override
			public void onLater() {
			}

			@Override
			public void onNever() {
			}

			@Override
			public void onConfirm() {
				// open web page
				openWebLink();
			}
		});
		dialog.show(gameContext.activity, gameContext.activity.handler);
	}

	/**
	 * Pages 4 to 9 first try a video through openVideo and stop if it starts. Otherwise, and for
	 * pages 0 to 3, a file under the game's site is chosen by number, the language string is added
	 * as a query, and a view intent is started.
	 */
	public void openPage(int page) {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				switch (page) {
					case 9: {
						if (openVideo("90CvyxpJCUw")) {
							return;
						}
						break;
					}
					case 8: {
						if (openVideo("occr5uW9NX8")) {
							return;
						}
						break;
					}
					case 7: {
						if (openVideo("13aCy5of9sw")) {
							return;
						}
						break;
					}
					case 6: {
						if (openVideo("N_hHDehHEKQ")) {
							return;
						}
						break;
					}
					case 5: {
						if (openVideo("V17-OsQZF18")) {
							return;
						}
						break;
					}
					case 4: {
						if (openVideo("gjWA3IacgJ0")) {
							return;
						}
						break;
					}
				}

				// A page number not listed below keeps the bare base address, still with the
				// language query.
				try {
					String url = "https://games.example/games/newelements/";
					if (page == 0) {
						url = url + "readscore.php";
					}
					if (page == 1) {
						url = url + "rules.php";
					}
					if (page == 2) {
						url = url + "page_special.php";
					}

					if (page == 4) {
						url = url + "page_watch.php";
					}
					if (page == 5) {
						url = url + "page_watch_slider.php";
					}
					if (page == 3) {
						url = url + "extra.php";
					}
					if (page == 9) {
						url = url + "extra.php";
					}
					if (page == 6) {
						url = url + "page_watch_marker.php";
					}
					if (page == 8) {
						url = url + "page_watch_match3.php";
					}
					if (page == 7) {
						url = url + "page_watch_poponly.php";
					}

					url = url + "?lang=" + getString(R.string.lang);

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	public void openSettings() {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				try {
					RandomUtil.openAppSettings(MainActivity.this);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Splash callback: measures the screen with the size it reports, creates the game context only
	 * if none exists yet, then builds the ads, the game view and the promo manager in that order.
	 */
	@Override
	public void onResult(int result, int screenWidth, int screenHeight) {
		initScreenSize(screenWidth, screenHeight);
		Assets.init(getApplicationContext(), screenDensity, screenInfo);

		if (gameContext == null) {
			gameContext = new GameContext(this, this);
		}

		String bannerUnit = gameContext.remoteConfig.getString("a_id_game", "YOUR_AD_UNIT_ID_GAME");
		// A draw of 0 picks the second game banner unit and 1 the third; anything else keeps the
		// first.
		int bannerChoice = RandomUtil.nextInt(3);
		if (bannerChoice == 0) {
			bannerUnit = gameContext.remoteConfig.getString("a_id_game2", "YOUR_AD_UNIT_ID_GAME2");
		} else if (bannerChoice == 1) {
			bannerUnit = gameContext.remoteConfig.getString("a_id_game3", "YOUR_AD_UNIT_ID_GAME3");
		}

		int launches = gameContext.prefs.getInt("LAUNCHES");
		// Players with at most two launches get 240000 as the interstitial's maxDts, later ones
		// 40000.
		long maxDts = launches <= 2 ? 240000 : 40000;

		// The remote fullScreenAdsDTs value is scaled by 1000, so the default 210 becomes 210000.
		interstitialAd = new InterstitialAd(this, handler, Assets.proVersion, false,
				gameContext.remoteConfig.getString("a_id_full", "YOUR_AD_UNIT_ID_FULL"),
				30000, 1000*gameContext.remoteConfig.getLong("fullScreenAdsDTs", 210L), maxDts, this);

		bannerAd = new BannerAd(this, handler, Assets.proVersion, false,
				gameContext.remoteConfig.getString("a_id_menu", "YOUR_AD_UNIT_ID_MENU"),
				bannerUnit,
				this);

		// Any earlier game view is dropped and a new one is placed as the only child of a new root
		// layout.
		gameView = null;
		gameView = new GameMetrics(this, gameContext, result);
		rootLayout = new RelativeLayout(this);
		rootLayout.addView(gameView);
		setContentView(rootLayout);

		// The banner is attached to the root layout before its height is read into
		// Assets.adHeight.
		if (bannerAd != null) {
			bannerAd.attachContainer(rootLayout);
		}
		Assets.adHeight = gameContext.activity.bannerAd.getAdHeight(this);
		started = true;

		// Created last, with the banner it works with.
		promoManager = new PromoManager(this, gameContext.prefs,
				handler, bannerAd);
	}

	/**
	 * A failed ad hands back to the current element through onLeave, a shown ad through onEnter.
	 */
	@Override
	public void onAdFailed() {
		if (gameContext != null && gameContext.currentElement != null) {
			gameContext.currentElement.onLeave();
		}
	}

	@Override
	public void onAdShown() {
		if (gameContext != null && gameContext.currentElement != null) {
			gameContext.currentElement.onEnter();
		}
	}

	@Override
	public void onBannerLoaded() {

	}

	/**
	 * Shows nothing unless a current element exists and position toasts are on; then plays sound 5
	 * if sound is on and shows an icon toast with the mode's title and the position. Any exception
	 * is swallowed.
	 */
	@Override
	public void onPositionChanged(int position, int mode) {
		String gameTitle = SaveGame.getTitle(this, mode);
		try {
			if(gameContext!=null && gameContext.currentElement!=null && positionToastsOn) {
				if (gameContext.sounds != null && gameContext.soundOn) {
					gameContext.sounds.playSound(5);
				}
				showIconToastDefault(String.format(getString(R.string.txt_position_info), gameTitle, position), R.drawable.ic_launcher);
			}
		}catch (Exception e) {

		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created first, because the splash animator and every posted action below use it.
		handler = new Handler();

		super.configure(true, true, true);
		if (systemCrashHandler == null) systemCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
		final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = systemCrashHandler;
		// Wraps the default handler from before the first activity, not an earlier activity's, so
		// a recreated activity does not keep the old ones reachable. When the "exceptions" pref is
		// on, or the trace text matches one of the listed markers, the activity just finishes.
		// Otherwise the crash is passed on unless an exit was already requested.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				// The special handler is told the activity is inactive before the crash is judged.
				if (gameContext != null && gameContext.specialHandler != null) {
					gameContext.specialHandler.setActivity(false);
				}
				if (gameContext != null && gameContext.remoteConfig != null && gameContext.remoteConfig.getBoolean("exceptions", false)) {
					exitRequested = true;
					finish();
				} else {

					String trace = Log.getStackTraceString(e);
					try {
						trace = trace + e.getMessage();
					} catch (Exception ex2) {

					}
					// A null cause throws inside this try and is skipped, so the markers are
					// matched against the stack trace plus whichever messages exist.
					try {
						trace = trace + e.getCause().getMessage();
					} catch (Exception ex2) {
					}

					boolean ignore = trace != null && (trace.contains("signal") || trace.contains("chromium") || trace.contains("BadTokenException") || trace.contains("ClassNotFound") || trace.contains("OutOfMemory") || trace.contains(".gms"));
					if (ignore) {
						exitRequested = true;
						finish();
					} else if (!exitRequested) {
						defaultUncaughtExceptionHandler.uncaughtException(thread, e);
					}
				}
			}
		});

		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

		// The privacy acceptance is reset on each create.
		PrivacyPrompt.resetAccepted();

		getWindow().setFormat(PixelFormat.RGBA_8888);

		screenInfo = new TabletDetector(this);

		applyOrientation();

		// The screen is measured from the display so Assets has sizes before the splash starts.
		initScreenSize(-1, -1);
		Assets.init(this, screenDensity, screenInfo);

		BannerAd.setAdaptiveSize(true);

		// hide window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// hide status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);

		// Stops a render thread left on an existing game view, then drops the game context and
		// view so onResult builds new ones.
		if (gameView != null && gameView.renderThread != null) {
			gameView.renderThread.setRunning(false);
			try {
				gameView.renderThread = null;
			} catch (Exception ex) {

			}
		}

		if (gameContext != null) {
			gameContext = null;
			gameView = null;
		}

		splashAnimator = new SplashAnimator(this, handler, Assets.screenWidth, this);

		createTime = System.currentTimeMillis();

		// The base onCreate runs only after the window and crash handler are set up; the ad
		// controller state is reset afterwards.
		super.onCreate(savedInstanceState);
		BaseAdController.resetState();
	}

	@Override
	public void onDestroy() {
		// The splash and the banner are shut down before the base class tears down.
		if (splashAnimator != null) {
			splashAnimator.stop();
		}

		if (bannerAd != null) {
			bannerAd.destroy();
		}

		// Sounds are released and prefs dropped after super.onDestroy; pending posts are removed
		// at the end so they cannot touch a destroyed activity.
		super.onDestroy();

		if (gameContext != null) {
			if (gameContext.sounds != null) {
				gameContext.sounds.release();
			}
			gameContext.releasePrefs();
		}
		// Remove any pending callbacks so they don't run after activity destroyed
		if (handler != null) {
			try {
				handler.removeCallbacksAndMessages(null);
			} catch (Exception ex) {
			}
		}
	}

	/** Called when hardware buttons are pressed */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys change the music stream directly with the system volume UI and are consumed.
		if (audioManager != null) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
			}
		}
		// Back goes to the current element first and reaches the base class only when the element
		// does not handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (gameContext != null &&
					gameContext.currentElement != null) {
				// Back is consumed when the current element handles it.
				if (gameContext.currentElement.onBackPressed()) {
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Music is stopped and the render thread is told to stop and interrupted; onResume
		// restarts it through startThread.
		super.onPause();

		if (bannerAd != null) {
			bannerAd.pause();
		}
		if (gameContext != null) {
			gameContext.saveCoins();
		}

		if (gameView != null) {
			gameView.playMusic(null);
			if (gameView.renderThread != null) {
				gameView.renderThread.setRunning(false);
				try {
					gameView.renderThread.interrupt();
				} catch (Exception ex) {
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		inForeground = true;

		if (bannerAd != null) {
			bannerAd.resume();
		}
		// Coins are loaded on resume, the counterpart of saveCoins in onPause.
		if (gameContext != null) {
			gameContext.loadCoins();
		}
		// Music is queued again only when sound is on, as in MenuScreen.update.
		if (gameContext != null) {
			if (gameContext.soundOn) {
				if (gameContext.screen != null) {
					gameContext.screen.musicPending = true;
				}
			}
			// Check if user returned quickly to the game (at most 3.5 seconds since opening Play)
			if (System.currentTimeMillis() - ratePageOpenTime < 3500) {
				RatingPrompts.clearMaybeRated(gameContext);
			}
		}

		// Restarts the render thread stopped in onPause.
		if (gameView != null) {
			gameView.startThread();
		}
	}

	@Override
	public void onStart() {
		// Marks the activity active for the special handler; onStop and the crash handler set it
		// back to inactive.
		if (gameContext != null && gameContext.specialHandler != null) {
			gameContext.specialHandler.setActivity(true);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		inForeground = false;
		if (gameContext != null && gameContext.specialHandler != null) {
			gameContext.specialHandler.setActivity(false);
		}
		super.onStop();
		// On stop the interstitial gets onAdClosed, and any pending promo is cancelled.
		if (gameContext != null) {
			AppActivity activity = gameContext.activity;
			if (activity != null && activity.interstitialAd != null) {
				CooldownAd cooldownAd = activity.interstitialAd;
				if (cooldownAd != null) {
					cooldownAd.onAdClosed();
				}
			}
		}
		if (promoManager != null) {
			promoManager.cancelPending();
		}
	}


	/** Detect loss of focus and pause app */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Nothing happens before onResult has built the game context.
		if (gameContext == null) {
			return;
		}

		if (hasFocus) {
			// The time spent without focus is handed to the saved game so playback can skip
			// ahead.
			if (gameContext.savedGame != null && pauseTime != 0) {
				// For example, focus lost at time 10000 and regained at 16000 hands 6000 ms to the
				// saved game.
				gameContext.savedGame.setElapsed(System.currentTimeMillis() - pauseTime);
			}
			focusLost = false;
		} else {
			focusLost = true;
			pauseTime = System.currentTimeMillis();
			// A toast shown in the last 3 seconds takes focus for a moment, so music is not
			// stopped in that case.
			if (gameView != null
					&& System.currentTimeMillis() - lastToastTime > 3000) {
				gameView.playMusic(null);
			}
		}
	}

	/**
	 * Called once the privacy prompt is accepted: starts the ads SDK, and when it reports back
	 * marks it configured and loads the banner and the interstitial.
	 */
	public void startAds() {
		BaseAdController.initialize(this, !Assets.proVersion, true, true, handler, new Runnable() {
			public void run() {
				// Runs when the SDK reports back: the SDK is marked configured before either ad
				// loads, and each ad loads only if onResult has created it.
				BaseAdController.sdkConfigured = true;
				if (bannerAd != null) bannerAd.loadAd();
				if (interstitialAd != null) interstitialAd.loadAd();
			}
		});
	}

	/** Set while the privacy choice is being reset from the splash screen. */
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/** Set once the splash screen has handed over to the menus. */
	public void setReady(boolean ready) {
		this.ready = ready;
		// Becoming ready also clears the loading flag; setting ready to false leaves loading as it
		// is.
		if (ready) loading = false;
	}

	/**
	 * Plays sound 1, only once the game context and its sounds exist.
	 */
	public void playClickSound() {
		if (gameContext != null && gameContext.sounds != null) {
			gameContext.sounds.playSound(1);
		}
	}

	/**
	 * Sets positionToastsOn to false, which stops onPositionChanged from showing its toasts.
	 */
	public void stopPositionToasts() {
		positionToastsOn = false;
		hideToast();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void showToastRes(int res) {
		showToast(getString(res), Toast.LENGTH_SHORT);
	}

	public void showToast(final String text, final int duration) {
		// The time is recorded before the handler check, so focus handling sees it even when
		// nothing is posted.
		lastToastTime = System.currentTimeMillis();
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout_root));

				TextView textToast = layout.findViewById(R.id.textToast);
				textToast.setText(text);

				// The custom-view toast is stored in currentToast so hideToast can cancel it.
				currentToast = new Toast(getApplicationContext());
				currentToast.setDuration(duration);
				currentToast.setView(layout);
				currentToast.show();
			}
		});
	}

	public void hideToast() {
		// currentToast is checked both here and inside the posted task, because another posted
		// task may replace or clear it in between.
		if (currentToast == null) {
			return;
		}
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (currentToast != null) {
						currentToast.cancel();
					}
					currentToast = null;
				} catch (Exception ex) {
					//may have been destroyed
				}
			}


		});
	}

	public void showIconToastDefault(String text, int resource) {
		showIconToast(text, resource, Toast.LENGTH_LONG);
	}

	public void showIconToast(final String text, final int resource, final int duration) {
		// The text is parsed as HTML, and the toast sits at the top, offset by a sixteenth of the
		// shorter side: 1080 gives 67 px.
		lastToastTime = System.currentTimeMillis();
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout_root));

				ImageView image = layout.findViewById(R.id.imageToast);
				if (image != null) {
					image.setImageResource(resource);
				}
				TextView textToast = layout.findViewById(R.id.textToast);
				if (textToast != null) {
					try {
						textToast.setText(Html.fromHtml(text));
					} catch (Exception ex) {
					}
				}

				currentToast = new Toast(getApplicationContext());
				currentToast.setDuration(duration);
				currentToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, Math.min(Assets.screenWidth, Assets.screenHeight) / 16);
				currentToast.setView(layout);
				currentToast.show();
			}
		});
	}

	public void showRateToast(final int duration) {
		if (handler == null) {
			return;
		}

		// This toast is local and is not stored in currentToast, so hideToast cannot cancel it and
		// lastToastTime is not updated.
		handler.post(new Runnable() {
			public void run() {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_layout_rate,
						(ViewGroup) findViewById(R.id.toast_layout_root));

				TextView textToast = layout.findViewById(R.id.textToast);
				textToast.setText(getString(R.string.scroll_to_rate));

				Toast toast = new Toast(getApplicationContext());
				toast.setDuration(duration);
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, Math.min(Assets.screenWidth, Assets.screenHeight) / 16);
				toast.setView(layout);
				toast.show();
			}
		});
	}

	/**
	 * Posts a view intent for the pro package's store details page; failures are swallowed.
	 */
	public void openProVersion() {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				try {
					String url = "com.example.newelementspro";

					url = StoreLinks.marketDetailsUrl(url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Open a YouTube video - tries app first, then browser
	 */
	public boolean openVideo(String videoId) {
		// Tries the installed YouTube app, then the general app intent, and then the watch link
		// through openUri; the result tells openPage whether to skip its web page.
		boolean success = false;

		try {
			if (YouTubeLauncher.isYouTubeInstalled(this)) {
				startActivity(YouTubeLauncher.createVideoIntent(this, videoId, true, true));
				success = true;
			} else if (YouTubeLauncher.canOpenYouTubeApp(this)) {
				startActivity(YouTubeLauncher.createAppIntent(this, videoId));
				success = true;
			}
		} catch (Exception ex) {
			success = false;
		}

		try {
		if (!success) {
			success = RandomUtil.openUri(this,
						Uri.parse("https://www.youtube.com/watch?v=" + videoId));
			}
		} catch (Exception ex) {
		}
		// True only when one of the steps reported success.
		return success;
	}

}
