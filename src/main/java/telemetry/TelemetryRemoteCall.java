/*
 * Runs on a connected TelemetryServiceClient. It sends the stored data through the service proxy
 * as a one-way call, then completes the task with null, so success means only that the send was
 * issued.
 */
package telemetry;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryRemoteCall implements RemoteCall {
    public final TelemetryData data;

    public TelemetryRemoteCall(TelemetryData telemetryData) {
        this.data = telemetryData;
    }

    @Override
    public final void accept(Object client, Object taskSource) {
        ((TelemetryServiceProxy) ((TelemetryServiceClient) client).getService()).sendData(this.data);
        ((TaskCompletionSource) taskSource).setResult(null);
    }
}
