package com.google.android.gms.common.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

/**
 * Stand-in for the Play Services GmsClient: binds the service that answers the start action in
 * this package, with the request's extra arguments, and makes its interface from the binder;
 * getService gives it once connected.
 */
public abstract class GmsClient<T extends IInterface> {
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private T service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = createServiceInterface(binder);
            if (service == null) {
                failedListener.onConnectionFailed(2);
            } else {
                callbacks.onConnected(null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * The looper, service id and settings are ignored here; the Play Services client posts its
     * callbacks on that looper and names the service to Google Play services by that id.
     */
    protected GmsClient(Context context, Looper looper, int serviceId, ClientSettings settings, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    protected Bundle getGetServiceRequestExtraArgs() {
        return new Bundle();
    }

    protected abstract String getServiceDescriptor();

    protected abstract String getStartServiceAction();

    protected boolean getUseDynamicLookup() {
        return false;
    }

    protected abstract T createServiceInterface(IBinder binder);

    public int getMinApkVersion() {
        return 0;
    }

    public Feature[] getApiFeatures() {
        return new Feature[0];
    }

    public void connect() {
        // Binds a service in the app's own package straight through the start action and puts the
        // extra arguments into the intent; the Play Services client binds in the Google Play
        // services package and sends those arguments in a service request.
        Intent intent = new Intent(getStartServiceAction()).setPackage(context.getPackageName()).putExtras(getGetServiceRequestExtraArgs());
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            failedListener.onConnectionFailed(1);
        }
    }

    public boolean isConnected() {
        return service != null;
    }

    public T getService() {
        if (service == null) {
            throw new IllegalStateException("Not connected");
        }
        return service;
    }
}
