// Stand-in for the ads SDK's load error (LoadAdError) under its obfuscated name.
package v0;

public class m_2 extends a_2 {
    public m_2(String message) {
        super(message);
    }

    /** getMessage */
    public String c() {
        return message;
    }
}
