package t1;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.signature.PromoListener;

/**
 * Stand-in for the Play Services GmsClient: binds the service that answers the start action F in
 * this package, with the extras A, and makes its interface with s; D gives it once connected.
 * Other members keep the names the clients override (E descriptor, I dynamic lookup, h minimum
 * version, v features).
 */
public abstract class g_2<T extends IInterface> {
    private final Context context;
    private final s1.c_2 callbacks;
    private final s1.h_2 failedListener;
    private T service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = s(binder);
            if (service == null) {
                failedListener.a(2);
            } else {
                callbacks.a(null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    protected g_2(Context context, Looper looper, int serviceId, d_2 settings, s1.c_2 callbacks, s1.h_2 failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    protected Bundle A() {
        return new Bundle();
    }

    protected abstract String E();

    protected abstract String F();

    protected boolean I() {
        return false;
    }

    protected abstract T s(IBinder binder);

    public int h() {
        return 0;
    }

    public PromoListener[] v() {
        return new PromoListener[0];
    }

    public void connect() {
        Intent intent = new Intent(F()).setPackage(context.getPackageName()).putExtras(A());
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            failedListener.a(1);
        }
    }

    public boolean isConnected() {
        return service != null;
    }

    public T D() {
        if (service == null) {
            throw new IllegalStateException("Not connected");
        }
        return service;
    }
}
