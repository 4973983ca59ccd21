package com.google.android.gms.common.api.internal;

/** Stand-in for the Play Services OnConnectionFailedListener; here it is told an error code. */
public interface OnConnectionFailedListener {
    void onConnectionFailed(int errorCode);
}
