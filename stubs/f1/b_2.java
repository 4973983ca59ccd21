// Stand-in for the ads SDK's InterstitialAdLoadCallback under its obfuscated name.
package f1;

public class b_2 {
    /** onAdFailedToLoad */
    public void a(v0.m_2 loadAdError) {
    }

    /** onAdLoaded */
    public void b(a_2 interstitialAd) {
    }
}
