package app.signature;

import java.util.Arrays;

/**
 * Certificate over a full signature: its hash covers the first 25 bytes, its comparison the whole
 * signature.
 */
final class LevelInfo extends GoogleCertificate {
    private final byte[] signature;

    LevelInfo(byte[] signature) {
        // copyOfRange pads with zeros, so a signature shorter than 25 bytes still gives 25.
        super(Arrays.copyOfRange(signature, 0, 25));
        this.signature = signature;
    }

    @Override
    final byte[] getCertificateBytes() {
        return signature;
    }
}
