/*
 * Checks SignatureVerifier.hasValidSignature against certificate lists that the test writes into
 * KnownCertificates.certificates, restoring the built-in list after each test. Certificates are
 * 64-byte arrays made from a seed and carried by packages as Signature objects. The cases cover an
 * unknown signer, an installed package read back through the shadow PackageManager, and a change
 * late in the bytes. They also cover the boolean argument, which when false accepts only the first
 * known entry, and packages with several signatures or none.
 */
package app.signature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {
    private static byte[] cert(int seed) {
        byte[] bytes = new byte[64];
        for (int i = 0; i < bytes.length; i++) {
            // Byte i is seed * 31 + i cut to 8 bits: seed 1 gives 31, 32, ..., and seed 2 gives
            // 62, 63, ..., so two seeds differ at every index.
            bytes[i] = (byte) (seed * 31 + i);
        }
        return bytes;
    }

    private static PackageInfo signedBy(byte[]... certs) {
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.signed";
        info.signatures = new Signature[certs.length];
        for (int i = 0; i < certs.length; i++) {
            info.signatures[i] = new Signature(certs[i]);
        }
        return info;
    }

    private static void trust(byte[]... certs) {
        // Replaces the static list, wrapping each array as a LevelInfo; forget puts the saved list
        // back so later tests start from the built-in one.
        KnownCertificates.certificates = new GoogleCertificate[certs.length];
        for (int i = 0; i < certs.length; i++) {
            KnownCertificates.certificates[i] = new LevelInfo(certs[i]);
        }
    }

    /**
     * This is captured when the class loads, before any trust call can replace it.
     */
    private static final GoogleCertificate[] builtIn = KnownCertificates.certificates;

    @After
    public void forget() {
        KnownCertificates.certificates = builtIn;
    }

    @Test
    public void theBuiltInListRefusesAPackage() {
        assertFalse(SignatureVerifier.hasValidSignature(signedBy(cert(1)), false));
    }

    @Test
    public void installedPackageSignedByKnownCertificateIsAccepted() throws Exception {
        trust(cert(1));
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(signedBy(cert(1)));
        // Reading the package back with GET_SIGNATURES makes the signatures come from the package
        // manager rather than from the object that was installed.
        PackageInfo installed = pm.getPackageInfo("org.example.signed", PackageManager.GET_SIGNATURES);
        assertTrue(SignatureVerifier.hasValidSignature(installed, true));
        assertFalse(SignatureVerifier.hasValidSignature(signedBy(cert(2)), true));
    }

    @Test
    public void sameFirstBytesButOtherTailIsRefused() {
        trust(cert(1));
        byte[] forged = cert(1);
        // Flipping the low bit of byte 40 leaves bytes 0 to 39 equal, so a refusal shows that the
        // comparison reaches the tail.
        forged[40] ^= 1;
        assertFalse(SignatureVerifier.hasValidSignature(signedBy(forged), true));
    }

    @Test
    public void withoutSignIsOkOnlyTheFirstCertificateCounts() {
        trust(cert(2), cert(1));
        // With true, cert(1) is accepted as the second entry; with false, only cert(2), the first
        // entry, is accepted.
        assertTrue(SignatureVerifier.hasValidSignature(signedBy(cert(1)), true));
        assertFalse(SignatureVerifier.hasValidSignature(signedBy(cert(1)), false));
        assertTrue(SignatureVerifier.hasValidSignature(signedBy(cert(2)), false));
    }

    @Test
    public void severalSignaturesOrNoneAreRefused() {
        trust(cert(1));
        // Two signatures are refused even when both are trusted, as are a PackageInfo with no
        // signatures and a null one.
        assertFalse(SignatureVerifier.hasValidSignature(signedBy(cert(1), cert(1)), true));
        assertFalse(SignatureVerifier.hasValidSignature(new PackageInfo(), true));
        assertFalse(SignatureVerifier.hasValidSignature(null, true));
    }
}
