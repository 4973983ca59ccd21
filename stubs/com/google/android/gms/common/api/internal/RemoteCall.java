package com.google.android.gms.common.api.internal;

/** Stand-in for the Play Services RemoteCall: runs against a connected client and completes the task source. */
public interface RemoteCall {
    void accept(Object client, Object taskSource);
}
