// Stand-in for the ads SDK's ad request (AdRequest) and its builder under their obfuscated names.
package v0;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class f_2 {
    final Map<Class<?>, Bundle> networkExtras;

    f_2(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static class a_2 {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        /** addNetworkExtrasBundle */
        public a_2 b(Class<?> adapter, Bundle extras) {
            networkExtras.put(adapter, extras);
            return this;
        }

        /** build */
        public f_2 c() {
            return new f_2(new HashMap<>(networkExtras));
        }
    }
}
