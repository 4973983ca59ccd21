package com.google.android.gms.dynamic;

import android.os.IInterface;

/** Stand-in for the Play Services object-wrapper binder interface: an object handed through a binder call. */
public interface IObjectWrapper extends IInterface {
}
