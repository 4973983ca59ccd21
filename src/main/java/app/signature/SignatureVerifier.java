/*
 * Checks whether a package's signing certificate matches a known certificate list.
 * hasValidSignature picks the list, and matchCertificate wraps the single signature and compares
 * it with each candidate. getInstance keeps one shared instance.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

import javax.annotation.Nullable;

public class SignatureVerifier {
    @Nullable
    private static SignatureVerifier instance;
    private final Context appContext;

    public static SignatureVerifier getInstance(Context context) {
        Preconditions.checkNotNull(context);
        // Creation is guarded by the class lock, so within getInstance ProviderInit.install runs
        // at most once, before the first instance is built.
        synchronized (SignatureVerifier.class) {
            if (instance == null) {
                ProviderInit.install(context);
                instance = new SignatureVerifier(context);
            }
        }
        return instance;
    }

    @Nullable
    static final GoogleCertificate matchCertificate(PackageInfo packageInfo, GoogleCertificate... googleCertificateArr) {
        Signature[] signatureArr = packageInfo.signatures;
        if (signatureArr != null) {
            // Only a package with exactly one signature is compared; any other count is logged and
            // yields null.
            if (signatureArr.length != 1) {
                Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            } else {
                LevelInfo googleCertificate = new LevelInfo(packageInfo.signatures[0].toByteArray());
                for (int i = 0; i < googleCertificateArr.length; i++) {
                    // Uses GoogleCertificate.equals, which compares hashes and then bytes; the
                    // first matching candidate in array order is returned.
                    if (googleCertificateArr[i].equals(googleCertificate)) {
                        return googleCertificateArr[i];
                    }
                }
            }
        }
        return null;
    }

    public static final boolean hasValidSignature(PackageInfo packageInfo, boolean signIsOk) {
        GoogleCertificate match;
        if (!(packageInfo == null || packageInfo.signatures == null)) {
            // With signIsOk every entry of KnownCertificates.certificates is tried; otherwise only
            // its first entry.
            if (signIsOk) {
                match = matchCertificate(packageInfo, KnownCertificates.certificates);
            } else {
                match = matchCertificate(packageInfo, KnownCertificates.certificates[0]);
            }
            if (match != null) {
                return true;
            }
        }
        return false;
    }

    public SignatureVerifier(Context context) {
        this.appContext = context.getApplicationContext();
    }
}
