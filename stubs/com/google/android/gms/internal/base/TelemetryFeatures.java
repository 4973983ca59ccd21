package com.google.android.gms.internal.base;

import app.signature.PromoListener;

/** Stand-in for the Play Services telemetry feature table: the features a log call needs, and those of the client. */
public final class TelemetryFeatures {
    private static final PromoListener TELEMETRY = new PromoListener("client_telemetry", 1, 1);
    public static final PromoListener[] LOG_CALL = {TELEMETRY};
    public static final PromoListener[] CLIENT = {TELEMETRY};
}
