/*
 * Binder proxy for the telemetry service. sendData writes the interface token, then the data via
 * writeNullable, and sends transaction code 1 one-way, so it returns without waiting for a reply.
 */
package telemetry;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.internal.base.BaseProxy;
import com.google.android.gms.internal.base.ParcelWriter;

public final class TelemetryServiceProxy extends BaseProxy {
    TelemetryServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }

    public final void sendData(TelemetryData telemetryData) {
        Parcel obtainParcel = obtainAndWriteInterfaceToken();
        ParcelWriter.writeNullable(obtainParcel, telemetryData);
        transactOneway(1, obtainParcel);
    }
}
