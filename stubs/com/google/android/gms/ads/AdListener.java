// Stand-in for the Google Mobile Ads SDK's AdListener: told when a banner's ad has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * The SDK's AdListener has more callbacks than this one.
     */
    public void onAdLoaded() {
    }
}
