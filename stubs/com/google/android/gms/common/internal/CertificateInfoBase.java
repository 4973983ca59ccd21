package com.google.android.gms.common.internal;

import android.os.Binder;
import android.os.IBinder;

/** Stand-in for the Play Services certificate-data binder stub: a local Binder that is its own CertificateInfo. */
public abstract class CertificateInfoBase extends Binder implements CertificateInfo {
    public CertificateInfoBase() {
        attachInterface(this, "com.google.android.gms.common.internal.CertificateInfo");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
