/*
 * Client-side entry point for logging TelemetryData to the Play services telemetry service. The
 * static block builds the client key, the client builder and the Api descriptor, which GoogleApi
 * uses to create and reuse a TelemetryServiceClient connection. log wraps the data in a
 * TelemetryRemoteCall that needs the LOG_CALL feature and does not try to resolve that feature if
 * it is missing. It submits the call with doBestEffortWrite and returns a Task for the outcome.
 */
package telemetry;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.internal.base.TelemetryFeatures;
import com.google.android.gms.tasks.Task;

public final class TelemetryApi extends GoogleApi<TelemetryLoggingOptions> implements TelemetryLoggingClient {
    private static final Api<TelemetryLoggingOptions> API;
    private static final Api.AbstractClientBuilder<TelemetryServiceClient, TelemetryLoggingOptions> CLIENT_BUILDER;
    private static final Api.ClientKey<TelemetryServiceClient> CLIENT_KEY;
    public static final int DEFAULT_FLAGS = 0;

    static {
        Api.ClientKey<TelemetryServiceClient> clientKey = new Api.ClientKey<>();
        CLIENT_KEY = clientKey;
        TelemetryClientBuilder telemetryClientBuilder = new TelemetryClientBuilder();
        CLIENT_BUILDER = telemetryClientBuilder;
        API = new Api<>("ClientTelemetry.API", telemetryClientBuilder, clientKey);
    }

    public TelemetryApi(Context context, TelemetryLoggingOptions options) {
        super(context, API, options, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task<Void> log(TelemetryData telemetryData) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(TelemetryFeatures.LOG_CALL);
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryRemoteCall(telemetryData));
        return doBestEffortWrite(builder.build());
    }
}
