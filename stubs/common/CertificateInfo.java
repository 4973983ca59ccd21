package common;

import android.os.IInterface;
import android.os.RemoteException;

import wrapping.WrappedObject;

/** Stand-in for the Play Services certificate-data binder interface: a hash and the wrapped certificate bytes. */
public interface CertificateInfo extends IInterface {
    int getHash() throws RemoteException;

    WrappedObject getBytesWrapper() throws RemoteException;
}
