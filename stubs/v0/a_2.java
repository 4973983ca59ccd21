// Stand-in for the ads SDK's ad error (AdError) under its obfuscated name.
package v0;

public class a_2 {
    protected final String message;

    public a_2(String message) {
        this.message = message;
    }
}
