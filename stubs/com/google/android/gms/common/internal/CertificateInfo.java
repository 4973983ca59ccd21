package com.google.android.gms.common.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/** Stand-in for the Play Services certificate-data binder interface: a hash and the wrapped certificate bytes. */
public interface CertificateInfo extends IInterface {
    int getHash() throws RemoteException;

    IObjectWrapper getBytesWrapper() throws RemoteException;
}
