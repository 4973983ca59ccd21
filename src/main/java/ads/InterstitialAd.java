package ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import v0.l_2;
import v0.m_2;

/**
 * Full-screen ad with one cached ad. The reference is cleared when the ad is shown, so each ad
 * displays at most once.
 */
public class InterstitialAd extends CooldownAd {
    private f1.a_2 interstitialAd;
    private AdStateListener listener=null;

    public InterstitialAd(Activity activity, Handler handler, boolean disabled, boolean showDebugLogs, String adUnitId, long showCooldown, long globalCooldown, long loadCooldown, AdStateListener listener) {
        this.showCooldown = showCooldown;
        this.loadCooldown = loadCooldown;
        this.globalCooldown = globalCooldown;
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.handler = handler;
        // Starting lastAttemptTime here makes the first load and show wait out their cooldowns.
        lastAttemptTime = System.currentTimeMillis();
        this.debugLogs = showDebugLogs;
        this.disabled = disabled;
        this.listener = listener;
    }

    public void loadAd() {
        if (!canLoadAd()) return;
        // A cached ad blocks new loads until it has been shown.
        if (interstitialAd!=null) return;
        handler.post(new Runnable() {
            public void run() {
                v0.f_2.a_2 builder = new v0.f_2.a_2();
                v0.f_2 adRequest =applyAdRequestExtras(builder, designedForFamilies).c();
                    f1.a_2.a(activity, adUnitId, adRequest, new f1.b_2() {


                        @Override
                        public void a(m_2 loadAdError) {
                            // Handle the error.
                            Log.i("TSP_ADMOB",loadAdError.c());
                            interstitialAd= null;
                        }
                        @Override
                        public void b(f1.a_2 ad) {
                            interstitialAd = ad;
                            Log.i("TSP_ADMOB", "onAdLoaded");
                        }
                    });
            }
        });
    }

    /**
     * Returns true once the show is posted, not once it appears. A failure to show is reported
     * only through the listener.
     */
    public boolean showAd(boolean enableMute, boolean disableMute) {
        if(!canShowAd(interstitialAd))return false;
        handler.post(new Runnable() {
            public void run() {
                interstitialAd.b(new l_2() {
                    @Override
                    public void b() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                        restoreMute();
                    }

                    @Override
                    public void c(v0.a_2 adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                        restoreMute();
                        if (listener!=null) {
                            listener.onAdFailed();
                        }
                    }

                    @Override
                    public void e() {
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
                // The shown time, mute check and mute all happen before the ad is shown, so the
                // cooldown starts even if showing fails.
                markAdShown();
                checkMuteState(enableMute,disableMute);
                applyMute();
                interstitialAd.d(activity);
            }
        });

        return true;
    }
}
