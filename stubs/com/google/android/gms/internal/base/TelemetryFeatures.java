package com.google.android.gms.internal.base;

import com.google.android.gms.common.Feature;

/** Stand-in for the Play Services telemetry feature table: the features a log call needs, and those of the client. */
public final class TelemetryFeatures {
    private static final Feature TELEMETRY = new Feature("client_telemetry", 1, 1);
    public static final Feature[] LOG_CALL = {TELEMETRY};
    public static final Feature[] CLIENT = {TELEMETRY};
}
