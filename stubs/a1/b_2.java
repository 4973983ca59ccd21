// Stand-in for the ads SDK's InitializationStatus under its obfuscated name.
package a1;

import java.util.Map;

public class b_2 {
    private final Map<String, a_2> adapterStatus;

    public b_2(Map<String, a_2> adapterStatus) {
        this.adapterStatus = adapterStatus;
    }

    /** getAdapterStatusMap */
    public Map<String, a_2> a() {
        return adapterStatus;
    }
}
