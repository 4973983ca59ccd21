// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback: told when a full-screen ad
// shows, fails to show, or is dismissed.
package com.google.android.gms.ads;

/**
 * The SDK class also has click and impression callbacks.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
