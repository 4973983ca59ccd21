/*
 * Supplies certificate bytes lazily: subclasses build them in computeBytes, and
 * getCertificateBytes holds the result only through a weak reference, so the array is rebuilt on a
 * later call after garbage collection frees it.
 */
package app.signature;

import java.lang.ref.WeakReference;

abstract class CachedCertificate extends GoogleCertificate {
    private static final WeakReference<byte[]> emptyRef = new WeakReference<>(null);
    private WeakReference<byte[]> cachedBytes = emptyRef;

    @Override
    final byte[] getCertificateBytes() {
        byte[] computeBytes;
        // The lock makes the read, rebuild and store a single step, so concurrent callers never
        // compute the bytes at the same time.
        synchronized (this) {
            computeBytes = this.cachedBytes.get();
            if (computeBytes == null) {
                computeBytes = computeBytes();
                this.cachedBytes = new WeakReference<>(computeBytes);
            }
        }
        return computeBytes;
    }

    protected abstract byte[] computeBytes();

    CachedCertificate(byte[] bArr) {
        super(bArr);
    }
}
