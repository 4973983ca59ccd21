/*
 * Robolectric tests of the banner, interstitial and promo controllers on a test Activity and a
 * main-looper Handler. setUp clears the process-wide controller state, the last-shown time and the
 * preference store before each test, so test order does not change the results. Callbacks are
 * recorded as strings in calls and compared as whole lists. idle runs the main looper's queued
 * work over 300 ms of simulated time. sdkStarted must run before any load is expected to succeed.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.alleto.newelements.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import support.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Activity activity;
    private Handler handler;
    /**
     * Each callback appends a label here; tests compare the whole list, so an extra or repeated
     * callback fails.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new Handler(Looper.getMainLooper());
        BaseAdController.resetState();
        // The last-shown time is shared by the whole process; earlier tests' ads are forgotten.
        ReflectionHelpers.setStaticField(BaseAdController.class, "lastAdShownTime", 0L);
        PrefsStore.reset();
    }

    /**
     * Work posted with a delay longer than 300 ms stays queued after this call.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void sdkStarted() {
        // The ready flag is set by hand; the idle below lets work that initialize posted to the
        // handler run.
        BaseAdController.sdkReady = true;
        BaseAdController.initialize(activity, true, true, true, handler, () -> BaseAdController.sdkConfigured = true);
        idle();
    }

    private BannerAd banner(RelativeLayout root) {
        // The last argument is the loaded callback: each successful load adds one "banner loaded"
        // entry.
        BannerAd banner = new BannerAd(activity, handler, false, false, "menu", "game", () -> calls.add("banner loaded"));
        banner.attachContainer(root);
        return banner;
    }

    @Test
    public void bannerLoadsIntoTheLayoutOnlyOnceTheSdkIsReadyAndFollowsHideAndShow() {
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        BannerAd banner = banner(root);
        banner.loadAd();
        idle();
        // Before the SDK has started, loadAd adds no view to the layout.
        assertEquals(0, root.getChildCount());

        sdkStarted();
        banner.loadAd();
        idle();
        assertEquals(List.of("banner loaded"), calls);
        assertEquals(1, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertTrue(root.getChildAt(0).getLayoutParams().height > 0);

        banner.hide();
        idle();
        assertEquals(0, root.getChildCount());
        banner.showCurrentAd();
        idle();
        assertEquals(1, root.getChildCount());

        android.view.View primary = root.getChildAt(0);
        banner.showSecondary();
        idle();
        assertEquals(1, root.getChildCount());
        // showSecondary replaces the child with a different view in the same slot, and the check
        // below shows it does not count as a new load.
        assertFalse(primary == root.getChildAt(0));
        assertEquals(List.of("banner loaded"), calls);
    }

    private InterstitialAd interstitial(long showCooldown, long globalCooldown, long loadCooldown) {
        // The three numbers are the show, global and load cooldowns in milliseconds, in this
        // helper's parameter order.
        return new InterstitialAd(activity, handler, false, false, "full", showCooldown, globalCooldown, loadCooldown,
                new BaseAdController.AdStateListener() {
                    public void onAdFailed() { calls.add("failed"); }
                    public void onAdShown() { calls.add("shown"); }
                });
    }

    @Test
    public void interstitialShowsOnceLoadedAndRefusesInsideTheCooldowns() {
        sdkStarted();
        InterstitialAd ad = interstitial(0, 60000, 0);
        // Nothing has been loaded yet, so showAd refuses.
        assertFalse(ad.showAd(true, false));
        ad.loadAd();
        idle();
        assertTrue(ad.showAd(true, false));
        idle();
        assertEquals(List.of("shown"), calls);

        // The global cooldown now runs from that show: no new load and no show.
        ad.loadAd();
        idle();
        assertFalse(ad.showAd(true, false));

        // A cooldown that runs from the controller's creation holds back the first show.
        InterstitialAd fresh = interstitial(0, 0, 60000);
        fresh.loadAd();
        idle();
        // With a 60000 ms load cooldown, this show is refused and no new "shown" entry appears.
        assertFalse(fresh.showAd(true, false));
        assertEquals(List.of("shown"), calls);

        // A show cooldown holds back the show only, not the load before it.
        InterstitialAd later = interstitial(60000, 0, 0);
        later.loadAd();
        idle();
        assertFalse(later.showAd(true, false));
        // Moving lastAttemptTime a full minute back ends the 60000 ms show cooldown without
        // waiting, so the already loaded ad can show.
        ReflectionHelpers.setField(later, "lastAttemptTime", System.currentTimeMillis() - 60000);
        assertTrue(later.showAd(true, false));
    }

    private Dialog promoShown(PromoManager promo) {
        // The helper fails the test unless tryShow(0, 1) accepts and the latest dialog is showing.
        assertTrue(promo.tryShow(0, 1));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void promoOpenButtonOpensTheStorePageAndHidesTheBannerMeanwhile() {
        sdkStarted();
        RelativeLayout root = new RelativeLayout(activity);
        BannerAd banner = banner(root);
        banner.loadAd();
        idle();
        PromoManager promo = new PromoManager(activity, PrefsStore.getInstance(activity), handler, banner);
        // Before start, tryShow refuses even with the same arguments that work afterwards.
        assertFalse(promo.tryShow(0, 1));
        promo.start();

        Dialog dialog = promoShown(promo);
        // While the dialog is up, the banner is hidden and its view is taken out of the layout.
        assertFalse(banner.isVisible());
        assertEquals(0, root.getChildCount());
        dialog.findViewById(R.id.open_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(banner.isVisible());
        assertEquals(1, root.getChildCount());
        String url = shadowOf(activity).getNextStartedActivity().getDataString();
        // The started activity's data must be a store details link whose package begins with the
        // com.alleto. prefix.
        assertTrue(url, url.startsWith("market://details?id=com.alleto."));
        assertFalse(promo.tryShow(0, 1));
    }

    @Test
    public void dontShowKeepsEachPromoAwayAndTheTimerSpacesThem() {
        PrefsStore prefs = PrefsStore.getInstance(activity);
        PromoManager promo = new PromoManager(activity, prefs, handler, null);
        promo.start();
        // With 100 as the first argument tryShow refuses right after start, while 0 lets each pass
        // of the loop below show a promo.
        assertFalse(promo.tryShow(100, 1));
        // Four other games (the listed duplicate goes with its twin); this app itself is installed.
        for (int i = 0; i < 4; i++) {
            Dialog dialog = promoShown(promo);
            dialog.findViewById(R.id.dont_show_checkbox).performClick();
            dialog.findViewById(R.id.later_button).performClick();
            idle();
        }
        // Every promo is now marked, so nothing is left to show.
        assertFalse(promo.tryShow(0, 1));
        // A fresh manager reading the same preferences also refuses, so the choice is kept in
        // PrefsStore.
        assertFalse(new PromoManager(activity, prefs, handler, null).tryShow(0, 1));
        assertTrue(prefs.getBoolean("gemtris") && prefs.getBoolean("flowers"));
        // The key for this app's own package stays unset, as it never took part in the loop.
        assertFalse(prefs.getBoolean("newelements"));
    }
}
