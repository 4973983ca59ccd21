package com.google.android.gms.common.internal;

import android.os.Bundle;

/** Stand-in for the Play Services TelemetryLoggingOptions: the name of the logging api, as a Bundle. */
public final class TelemetryLoggingOptions {
    private final String api;

    public TelemetryLoggingOptions(String api) {
        this.api = api;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("api", api);
        return bundle;
    }
}
