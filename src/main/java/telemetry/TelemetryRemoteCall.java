package telemetry;

import s1.i_2;

import t1.r_2;

public final class TelemetryRemoteCall implements i_2 {
    public final r_2 data;

    public TelemetryRemoteCall(r_2 telemetryData) {
        this.data = telemetryData;
    }

    @Override
    public final void a(Object obj, Object obj2) {
        // Calls the bound client's service proxy, then completes the task with a null result.
        r_2 telemetryData = this.data;
        int i = TelemetryApi.DEFAULT_FLAGS;
        ((TelemetryServiceProxy) ((TelemetryServiceClient) obj).D()).sendData(telemetryData);
        ((l2.i_2) obj2).c(null);
    }
}
