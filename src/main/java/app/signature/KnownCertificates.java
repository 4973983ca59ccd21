package app.signature;

/**
 * The certificates that SignatureVerifier trusts. None is built in: the host sets the list.
 */
final class KnownCertificates {
    static GoogleCertificate[] certificates = new GoogleCertificate[0];

    private KnownCertificates() {}
}
