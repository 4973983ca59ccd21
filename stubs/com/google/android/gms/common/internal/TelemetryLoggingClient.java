package com.google.android.gms.common.internal;

import com.google.android.gms.tasks.Task;

/** Stand-in for the Play Services TelemetryLoggingClient: logs telemetry data. */
public interface TelemetryLoggingClient {
    Task<Void> log(TelemetryData data);
}
