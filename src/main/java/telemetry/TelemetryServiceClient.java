package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import s1.h_2;

import t1.g_2;
import t1.u_2;

public final class TelemetryServiceClient extends g_2 {
    private final u_2 options;

    public TelemetryServiceClient(Context context, Looper looper, t1.d_2 clientSettings, u_2 options, s1.c_2 connectionCallbacks, h_2 connectionFailedListener) {
        // 270 is passed to the base client as its service id.
        super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
        this.options = options;
    }

    @Override
    protected final Bundle A() {
        // Connection extras come from the options, so clients with different options send
        // different bundles.
        return this.options.d();
    }

    @Override
    protected final String E() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String F() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean I() {
        // Returns true for this base-client flag.
        return true;
    }

    @Override
    protected final IInterface s(IBinder iBinder) {
        // A null binder means no service is bound, so no proxy is made.
        if (iBinder == null) {
            return null;
        }
        // Reuses a local object only if it is already the proxy type; otherwise the binder is
        // wrapped for remote calls.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        return queryLocalInterface instanceof TelemetryServiceProxy ? (TelemetryServiceProxy) queryLocalInterface : new TelemetryServiceProxy(iBinder);
    }

    @Override
    public final int h() {
        // Minimum service version number required by this client.
        return 203400000;
    }

    @Override
    public final app.signature.PromoListener[] v() {
        return d2.d_2.b;
    }
}
