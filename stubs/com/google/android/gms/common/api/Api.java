package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

/** Stand-in for the Play Services Api descriptor: a name, the builder of its client and the client's key. */
public final class Api<O> {
    final String name;
    final AbstractClientBuilder<?, O> builder;

    /**
     * The key is dropped here; the real Api keeps it.
     */
    public <C> Api(String name, AbstractClientBuilder<C, O> builder, ClientKey<C> key) {
        this.name = name;
        this.builder = builder;
    }

    /** Stand-in for Api.AbstractClientBuilder: builds the client of an Api. */
    public abstract static class AbstractClientBuilder<C, O> {
        public abstract C buildClient(Context context, Looper looper, ClientSettings settings, O options, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener);
    }

    /** Stand-in for Api.ClientKey: names the client of an Api. */
    public static final class ClientKey<C> {
    }
}
