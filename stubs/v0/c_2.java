// Stand-in for the ads SDK's ad listener (AdListener) under its obfuscated name.
package v0;

public class c_2 {
    /** onAdLoaded */
    public void k() {
    }
}
