package telemetry;

import android.os.IBinder;
import android.os.Parcel;

import t1.r_2;

public final class TelemetryServiceProxy extends d2.a_2 {
    TelemetryServiceProxy(IBinder iBinder) {
        // Binds to the remote service by this interface descriptor, which must match the one
        // TelemetryServiceClient uses.
        super(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }

    public final void sendData(r_2 telemetryData) {
        Parcel obtainParcel = K();
        d2.c_2.b(obtainParcel, telemetryData);
        // Sends the parcel as transaction code 1, which carries the telemetry data.
        I0(1, obtainParcel);
    }
}
