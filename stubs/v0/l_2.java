// Stand-in for the ads SDK's full-screen content callback (FullScreenContentCallback) under its
// obfuscated name.
package v0;

public class l_2 {
    /** onAdDismissedFullScreenContent */
    public void b() {
    }

    /** onAdFailedToShowFullScreenContent */
    public void c(a_2 adError) {
    }

    /** onAdShowedFullScreenContent */
    public void e() {
    }
}
