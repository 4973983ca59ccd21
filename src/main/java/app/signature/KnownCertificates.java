package app.signature;

/**
 * The certificates that SignatureVerifier trusts. No real certificate is built in: the one entry
 * is a placeholder of 25 zero bytes, which no signature (a DER certificate) equals, so every
 * check against it refuses.
 */
final class KnownCertificates {
    static GoogleCertificate[] certificates = { new LevelInfo(new byte[25]) };

    /**
     * Only the static table is used; no instance is ever made.
     */
    private KnownCertificates() {}
}
