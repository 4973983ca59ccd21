package com.google.android.gms.common.api.internal;

import android.os.Bundle;

/** Stand-in for the Play Services ConnectionCallbacks. */
public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);
}
