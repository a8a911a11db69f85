/*
 * Keeps the connection library's RSA public key and its id in private shared preferences and uses
 * them to encrypt outgoing data. encrypt reads the stored key, derives a secret from it and the
 * data through Secret.encryUAC, and encrypts the data with that decoded secret. saveRsaKey and
 * getRsaKey are the write and read sides of the same two preference entries.
 */
package com.sytenia.yimi.conn.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.wellara.conn.core.crypto.RSAManager;
import com.wellara.conn.core.crypto.RsaKey;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.crypto.CryptoUtils;
import com.quavatro.cyvozo.seven.Secret;

public class RsaKeyStore implements RSAManager {

    private static final Secret secret = new Secret();

    @Override
    @NonNull
    public byte[] encrypt(@NonNull byte[] data) {
        final String key = getRsaKey().publicKey;
        // The local name shadows the static field, so the field is reached through the class name.
        final String secret = RsaKeyStore.secret.encryUAC(key, data);
        try {
            return CryptoUtils.encrypt(data, CryptoUtils.decodeKey(secret));
        } catch (Exception e) {
            // Any failure to derive, decode or encrypt surfaces as an unchecked exception that
            // carries the cause.
            throw new RuntimeException("", e);
        }
    }

    @Override
    public void saveRsaKey(@NonNull RsaKey key) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getRsaKey already sees the new key.
        preferences()
                .edit()
                .putInt("PUBLIC_ID", key.publicId)
                .putString("PUBLIC_KEY", key.publicKey)
                .apply();
    }

    @NonNull
    @Override
    public RsaKey getRsaKey() {
        final SharedPreferences preferences = preferences();
        final String publicKey = preferences.getString("PUBLIC_KEY", "");
        // Until saveRsaKey has run, the id falls back to 1 and the key to its default.
        final int publicId = preferences.getInt("PUBLIC_ID", 1);
        return new RsaKey(publicId, publicKey);
    }

    private static SharedPreferences preferences() {
        final Context ctx = AppContext.getContext();
        return ctx.getSharedPreferences("RSA-PREF", Context.MODE_PRIVATE);
    }
}
