package core.security.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts text to Base64 (NO_WRAP) of a fresh random IV followed by the ciphertext, and back.
 * Failures, such as a wrong key, a tampered or malformed text, throw IllegalStateException or
 * IllegalArgumentException; AppHelper.decrypt's catch block calls encrypt, so nothing here may
 * throw a checked exception.
 */
public class CipherHelper {

    /**
     * One generator shared by every instance; each encrypt call draws a new IV from it.
     */
    private static final SecureRandom random = new SecureRandom();
    private final CipherConfig config;

    public CipherHelper(CipherConfig config) {
        this.config = config;
    }

    public String encrypt(String text, SecretKey key) {
        byte[] iv = new byte[config.ivLength];
        // A fresh IV on every call; GCM must never see the same IV twice under one key.
        random.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(config.transformation);
            // 128 is the tag length in bits; doFinal appends the tag, so "abc" gives 3 + 16 bytes,
            // 31 with the IV, 44 Base64 characters.
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String text, SecretKey key) {
        byte[] data = Base64.decode(text, Base64.NO_WRAP);
        try {
            Cipher cipher = Cipher.getInstance(config.transformation);
            // The IV is read from the first ivLength bytes; data shorter than that fails here.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, config.ivLength));
            // A wrong key or a changed byte fails the tag check and surfaces as
            // IllegalStateException.
            byte[] body = cipher.doFinal(data, config.ivLength, data.length - config.ivLength);
            return new String(body, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
