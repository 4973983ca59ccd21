// Stand-in for the Google Mobile Ads SDK's banner AdView. No ad service is reached: a load reports
// success to the listener on the main thread, and the view shows a plain grey bar of the ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFF444444);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        destroyed = true;
    }

    /** Reports a loaded ad, as the SDK does, on the main thread. */
    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null) throw new IllegalStateException("ad unit id and size must be set before loadAd");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!destroyed && listener != null) listener.onAdLoaded();
            }
        });
    }

    /**
     * Does nothing here, unlike the SDK, which pauses the ad.
     */
    public void pause() {
    }

    public void resume() {
    }
}
