package core.security.crypto;

/**
 * The AES-GCM transformation and IV length that CipherHelper uses.
 */
public final class CipherConfig {

    /** AES-GCM with a random 12-byte IV and a 128-bit tag. */
    public static final CipherConfig DEFAULT = new CipherConfig("AES/GCM/NoPadding", 12);

    final String transformation;
    /**
     * decrypt splits each text at this offset, so texts written with another IV length cannot be
     * read.
     */
    final int ivLength;

    private CipherConfig(String transformation, int ivLength) {
        this.transformation = transformation;
        this.ivLength = ivLength;
    }
}
