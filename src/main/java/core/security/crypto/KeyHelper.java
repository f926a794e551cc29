package core.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps 256-bit AES keys, Base64-encoded under their alias, in the app's private "keys"
 * preferences, so a key created in one run is found again in the next. The password is accepted
 * for the callers' sake and not used.
 */
public class KeyHelper {

    private final SharedPreferences prefs;

    public KeyHelper(Context context) {
        prefs = context.getSharedPreferences("keys", Context.MODE_PRIVATE);
    }

    public boolean containsKey(String alias) {
        return prefs.contains(alias);
    }

    /**
     * Generates a new key and stores it under alias, replacing any key already there.
     */
    public SecretKey createKey(String alias, String password) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // 256-bit keys, so each stored Base64 value is 44 characters.
            generator.init(256);
            SecretKey key = generator.generateKey();
            // commit writes synchronously, so the key is stored before it is returned.
            prefs.edit().putString(alias, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public SecretKey getKey(String alias, String password) {
        // Precondition: containsKey(alias) is true; otherwise the decode is given null. Each call
        // builds a new key object from the stored bytes.
        return new SecretKeySpec(Base64.decode(prefs.getString(alias, null), Base64.NO_WRAP), "AES");
    }
}
