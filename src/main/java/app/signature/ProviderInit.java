package app.signature;

import android.content.Context;

/**
 * Keeps the application context for the certificate checks; the first context given wins.
 */
final class ProviderInit {
    private static Context appContext;

    private ProviderInit() {}

    static synchronized void install(Context context) {
        // Keeps the application context rather than the caller's, so no activity is held. A null
        // context is ignored.
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }
}
