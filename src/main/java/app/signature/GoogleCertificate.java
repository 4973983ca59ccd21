/*
 * Base for certificates compared by content. The constructor hashes a 25-byte array once, and
 * hashCode and getHash return that value. equals accepts any CertificateInfo, compares hashes
 * first and then the full bytes each side exposes. Subclasses supply the bytes through
 * getCertificateBytes.
 */
package app.signature;

import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import com.google.android.gms.common.internal.CertificateInfo;
import com.google.android.gms.common.internal.CertificateInfoBase;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

abstract class GoogleCertificate extends CertificateInfoBase {
    private final int certHash;

    protected GoogleCertificate(byte[] bArr) {
        // The argument must be exactly 25 bytes; only its hash is kept, not the array.
        Preconditions.checkArgument(bArr.length == 25);
        this.certHash = Arrays.hashCode(bArr);
    }

    protected static byte[] getIsoBytes(String str) {
        try {
            return str.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        IObjectWrapper wrapped;
        if (obj == null || !(obj instanceof CertificateInfo)) {
            return false;
        }
        try {
            CertificateInfo other = (CertificateInfo) obj;
            // Comparing the stored hash first avoids fetching and unwrapping the other side's
            // bytes when the hashes differ; a null wrapper counts as unequal.
            if (other.getHash() != this.certHash || (wrapped = other.getBytesWrapper()) == null) {
                return false;
            }
            return Arrays.equals(getCertificateBytes(), (byte[]) ObjectWrapper.unwrap(wrapped));
        } catch (RemoteException e) {
            Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
            return false;
        }
    }

    abstract byte[] getCertificateBytes();

    @Override
    public final int getHash() {
        return this.certHash;
    }

    @Override
    public final IObjectWrapper getBytesWrapper() {
        return ObjectWrapper.wrap(getCertificateBytes());
    }

    @Override
    public final int hashCode() {
        return this.certHash;
    }
}
