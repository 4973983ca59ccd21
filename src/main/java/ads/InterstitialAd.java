/*
 * Loads and shows a single full-screen AdMob interstitial under the cooldown rules of its base
 * class. loadAd requests an ad only when none is held and stores it on success. showAd posts the
 * show, which sets the content callbacks, records the show time, handles muting and then displays
 * the ad. The held ad is cleared once shown so that the next loadAd can fetch another, and the
 * listener hears of shows and of failures to show.
 */
package ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAd extends CooldownAd {
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    private AdStateListener listener=null;

    public InterstitialAd(Activity activity, Handler handler, boolean disabled, boolean showDebugLogs, String adUnitId, long showCooldown, long globalCooldown, long loadCooldown, AdStateListener listener) {
        this.showCooldown = showCooldown;
        this.loadCooldown = loadCooldown;
        this.globalCooldown = globalCooldown;
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.handler = handler;
        // Starts the show and load cooldowns at construction time.
        lastAttemptTime = System.currentTimeMillis();
        this.debugLogs = showDebugLogs;
        this.disabled = disabled;
        this.listener = listener;
    }

    public void loadAd() {
        if (!canLoadAd()) return;
        // One ad at a time: a held ad blocks new requests until it has been shown.
        if (interstitialAd!=null) return;
        handler.post(new Runnable() {
            public void run() {
                AdRequest adRequest =applyAdRequestExtras(new AdRequest.Builder(), designedForFamilies).build();
                    com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {


                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error.
                            Log.i("TSP_ADMOB",loadAdError.getMessage());
                            // Leaves the slot empty so that a later loadAd can try again.
                            interstitialAd= null;
                        }
                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                            interstitialAd = ad;
                            Log.i("TSP_ADMOB", "onAdLoaded");
                        }
                    });
            }
        });
    }

    /**
     * Returns true once the show is posted, not when it appears; failures arrive later through the
     * listener. The two flags go to checkMuteState, which handles muting only for false then true.
     */
    public boolean showAd(boolean enableMute, boolean disableMute) {
        if(!canShowAd(interstitialAd))return false;
        handler.post(new Runnable() {
            public void run() {
                // Callbacks are attached before show so that none are missed.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                        restoreMute();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                        restoreMute();
                        if (listener!=null) {
                            listener.onAdFailed();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        interstitialAd = null;
                        if (listener!=null) {
                            listener.onAdShown();
                        }
                        Log.d("TAG", "The ad was shown.");
                    }
                });
                // Recorded before showing, so the global cooldown starts even if the show later
                // fails.
                markAdShown();
                // The mute state has to be read before applyMute changes it.
                checkMuteState(enableMute,disableMute);
                applyMute();
                interstitialAd.show(activity);
            }
        });

        return true;
    }
}
