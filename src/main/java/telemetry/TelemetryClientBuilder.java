package telemetry;

import android.content.Context;
import android.os.Looper;

import s1.c_2;
import s1.h_2;

import t1.d_2;
import t1.u_2;

/**
 * Builds the telemetry client of TelemetryApi with the options it was given.
 */
final class TelemetryClientBuilder extends r1.a_2.a_3<TelemetryServiceClient, u_2> {
    @Override
    public final TelemetryServiceClient a(Context context, Looper looper, d_2 clientSettings, u_2 options, c_2 connectionCallbacks, h_2 connectionFailedListener) {
        return new TelemetryServiceClient(context, looper, clientSettings, options, connectionCallbacks, connectionFailedListener);
    }
}
