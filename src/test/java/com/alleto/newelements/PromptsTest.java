/*
 * Robolectric tests that build MainActivity through its full setup and then check the privacy
 * prompt, the banner and fullscreen ads, the promo dialog, the reminder alarm and its
 * notification, and the share and score prompts. setUp writes cached remote settings into shared
 * preferences before the activity exists, waits for the splash step, and hands the activity to the
 * harness through onResult. Waits go through await, which keeps moving the main looper's clock.
 * Each dialog check first resets ShadowDialog, so an earlier dialog cannot satisfy it.
 */
package com.alleto.newelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ads.BaseAdController;

/** Privacy prompt, ads, prompts and the special-level reminder in the running app. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    private AppHarness h;
    /**
     * Kept so a test can pause and stop the activity, which puts the app in the background.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The harness is not started here. Robolectric builds the activity below, and onResult
        // passes it to the harness.
        h = AppHarness.withServer();
        // Cached remote settings: the promo may show on every try once its interval has passed.
        RuntimeEnvironment.getApplication().getSharedPreferences("MYPREFS", 0).edit()
                .putString("MyRemotePreferences13Data", "fullScreenTSPProb=1\nfullScreenTSPAdsDTs=100")
                .putLong("MyRemotePreferences13", System.currentTimeMillis()).commit();
        // setup runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The splash step shows its own surface first; its result comes after that, as on a device.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The 480 by 800 size matches the surface that loadFonts emits.
        h.onResult(controller.get(), 0, 480, 800);
    }

    @After
    public void tearDown() {
        // Only tests that emitted a surface have a render thread to stop.
        if (h.activity.gameView.renderThread != null) h.activity.gameView.renderThread.setRunning(false);
        h.close();
    }

    /** Waits moving the main looper's clock on by 50 ms each time. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        AppHarness.await(Duration.ofMillis(50), done);
    }

    private Dialog dialog() throws InterruptedException {
        // Resets first, then waits for a new dialog that is showing and returns it.
        ShadowDialog.reset();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The screens need the fonts, which the render thread loads once the surface is there. */
    private void loadFonts() throws InterruptedException {
        // Emitting the surface starts the render thread. Once it has loaded resources it is
        // stopped, leaving the screens to the test.
        shadowOf(h.activity.gameView).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
        await(() -> h.g.resourcesLoaded);
        h.activity.gameView.renderThread.setRunning(false);
    }

    private GameSelectScreen picker() throws InterruptedException {
        loadFonts();
        // Constructing the picker is what brings up the privacy prompt in these tests.
        return new GameSelectScreen(h.g, false);
    }

    @Test
    public void acceptingPrivacyStartsTheAdsAndTheBannerFollowsTheScreens() throws Exception {
        picker();
        Dialog privacy = dialog();
        // Accepting starts the ads. The banner is added as a second child of the content root.
        privacy.findViewById(R.id.buttonOk).performClick();
        RelativeLayout root = (RelativeLayout) ((ViewGroup) h.activity.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> root.getChildCount() == 2);
        assertTrue(BaseAdController.sdkReady && BaseAdController.sdkConfigured);
        assertTrue(root.getChildAt(1) instanceof com.google.android.gms.ads.AdView);

        // Hiding the banner removes it from the root, and showPrimary adds it back.
        h.activity.bannerAd.hide();
        await(() -> root.getChildCount() == 1);
        h.activity.bannerAd.showPrimary();
        await(() -> root.getChildCount() == 2);
    }

    @Test
    public void leavingThePrivacyPromptFinishesTheActivity() throws Exception {
        picker();
        // Cancelling the privacy dialog finishes the activity and leaves the ad SDK unconfigured.
        dialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(h.activity.isFinishing());
        assertFalse(BaseAdController.sdkConfigured);
    }

    @Test
    public void fullscreenAdIsThePromoOrTheInterstitialAndNothingInsideTheCooldowns() throws Exception {
        // What the picker does once privacy is accepted.
        BaseAdController.sdkReady = true;
        h.activity.startAds();
        h.activity.promoManager.start();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the start, every cooldown is still running, so nothing is shown.
        assertFalse(h.activity.tryShowFullscreenAd());

        // Once the interstitial's own cooldowns and the shared one have passed it loads and shows.
        ReflectionHelpers.setField(h.activity.interstitialAd, "lastAttemptTime", System.currentTimeMillis() - 300000);
        ReflectionHelpers.setStaticField(BaseAdController.class, "lastAdShownTime", 0L);
        h.g.preloadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(h.activity.tryShowFullscreenAd());
        shadowOf(Looper.getMainLooper()).idle();
        // The show that just happened restarts the shared cooldown, so the next try refuses.
        assertFalse(h.activity.tryShowFullscreenAd());

        // Once the promo interval has passed the promo dialog comes first.
        ReflectionHelpers.setField(h.activity.promoManager, "lastShownTime", System.currentTimeMillis() - 200000);
        ShadowDialog.reset();
        assertTrue(h.activity.tryShowFullscreenAd());
        // Pressing later closes the promo. A try straight after it finds every cooldown running
        // again.
        dialog().findViewById(R.id.later_button).performClick();
        assertFalse(h.activity.tryShowFullscreenAd());
    }

    @Test
    public void confirmingTheReminderSchedulesTheAlarmWhoseReceiverPostsANewSpecialLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Returns true when the reminder dialog is shown.
        assertTrue(SpecialScreen.showNotificationPrompt(h.g, true));
        dialog().findViewById(R.id.buttonOk).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Confirming schedules a repeating alarm every half day. Its PendingIntent is immutable
        // and targets AlarmReceiver.
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isImmutable());

        // The alarm fires while the app is in the background and the server has a level new to it.
        controller.pause().stop();
        // Set on the special handler's preferences before the receiver runs.
        h.g.specialHandler.putIntPref("MYSTART", 1);
        // The receiver is called directly with the alarm's saved intent instead of waiting for the
        // alarm.
        new AlarmReceiver().onReceive(app, fired);

        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).size() == 1);
        // The notification is posted with id 1.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("notify_001", n.getChannelId());
        assertEquals(app.getString(R.string.new_special_level), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stones and stars: clear the board in few moves", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity with an extra that marks the launch as
        // coming from the notification.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("FROM_NOTIFICATION", open.getStringExtra("NEWELEMENTS_NOTIFICATION"));
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        // After posting, the scheduled alarm is cancelled.
        await(() -> alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void levelResultAsksToShowTheLeaderboardAfterEnoughGames() throws Exception {
        loadFonts();
        // The result screen reads savedGame, so a mode 0, level 3 session is put there first.
        h.g.savedGame = new GameSession(7, 8, h.g, 0, 3, false, null, null);
        // 15 games played, enough for the first ask.
        h.g.prefs.setInt("ile_gier", 15);
        new LevelResultScreen(h.g, 0);
        Dialog first = dialog();
        assertEquals(h.activity.getString(R.string.ask_about_fb),
                ((android.widget.TextView) first.findViewById(R.id.textViewBody)).getText().toString());
        first.findViewById(R.id.buttonLater).performClick();
        // Later suppresses the prompt for the rest of this run. Clearing skipSharePrompt below
        // stands in for a new run.
        assertFalse("not asked again in this run", FacebookSharePrompt.askFacebookShare(h.g, null));

        // The next run asks again after 45 games, now offering never; OK ends the asking.
        h.g.skipSharePrompt = false;
        h.g.prefs.setInt("ile_gier", 45);
        new LevelResultScreen(h.g, 0);
        Dialog again = dialog();
        // The second ask, at 45 games, offers never.
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.buttonNever).getVisibility());
        again.findViewById(R.id.buttonOk).performClick();
        assertFalse(FacebookSharePrompt.askFacebookShare(h.g, null));
    }

    @Test
    public void promptAnswersAreKept() throws Exception {
        List<Integer> opened = new java.util.ArrayList<>();
        // Later: not asked again in this run; the next run offers "never", which ends the asking.
        assertTrue(ScoreReadPrompt.askScoreRead(h.g, () -> opened.add(0)));
        Dialog first = dialog();
        // The first ask hides never, and later suppresses the prompt for this run.
        assertEquals(android.view.View.GONE, first.findViewById(R.id.buttonNever).getVisibility());
        first.findViewById(R.id.buttonLater).performClick();
        assertFalse(ScoreReadPrompt.askScoreRead(h.g, () -> opened.add(0)));
        // Clearing the skip flag starts a new run, in which never is offered and ends the asking.
        h.g.skipScoreReadPrompt = false;
        assertTrue(ScoreReadPrompt.askScoreRead(h.g, () -> opened.add(0)));
        dialog().findViewById(R.id.buttonNever).performClick();
        assertFalse(ScoreReadPrompt.askScoreRead(h.g, () -> opened.add(0)));
        assertTrue(opened.isEmpty());

        // The how-to dialog's confirm opens its page.
        DialogHelper.showDialog(h.g, R.string.ask_about_watch, 3, R.drawable.how_to_play_prompt);
        // Confirming the how-to dialog starts an activity whose data points to the extra.php page.
        dialog().findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(h.activity).getNextStartedActivity();
        assertNotNull(page);
        assertTrue(page.getDataString(), page.getDataString().contains("extra.php"));
    }
}
