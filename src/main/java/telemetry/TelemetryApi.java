package telemetry;

import android.content.Context;

import l2.h_2;

import t1.r_2;
import t1.t_2;
import t1.u_2;

public final class TelemetryApi extends r1.e_2<u_2> implements t_2 {
    private static final r1.a_2<u_2> API;
    private static final r1.a_2.a_3<TelemetryServiceClient, u_2> CLIENT_BUILDER;
    private static final r1.a_2.g_2<TelemetryServiceClient> CLIENT_KEY;
    public static final int DEFAULT_FLAGS = 0;

    static {
        r1.a_2.g_2<TelemetryServiceClient> clientKey = new r1.a_2.g_2<>();
        CLIENT_KEY = clientKey;
        TelemetryClientBuilder telemetryClientBuilder = new TelemetryClientBuilder();
        CLIENT_BUILDER = telemetryClientBuilder;
        // The same client key and builder make up the API, so clients built for it are looked up
        // by this key.
        API = new r1.a_2<>("ClientTelemetry.API", telemetryClientBuilder, clientKey);
    }

    public TelemetryApi(Context context, u_2 options) {
        super(context, API, options, r1.e_2.a_2.c);
    }

    @Override
    public final h_2<Void> b(r_2 telemetryData) {
        com.google.android.gms.common.api.internal.c_2.a_2 builder = com.google.android.gms.common.api.internal.c_2.a();
        builder.d(d2.d_2.a);
        // Clears the builder's auto-resolve flag for this call.
        builder.c(false);
        // Wraps the data in a remote call that runs once the client is connected.
        builder.b(new TelemetryRemoteCall(telemetryData));
        return d(builder.a());
    }
}
