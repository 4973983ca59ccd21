package t1;

import android.os.Bundle;

/** Stand-in for the Play Services TelemetryLoggingOptions: the name of the logging api, as a Bundle by d. */
public final class u_2 {
    private final String api;

    public u_2(String api) {
        this.api = api;
    }

    public Bundle d() {
        Bundle bundle = new Bundle();
        bundle.putString("api", api);
        return bundle;
    }
}
