/*
 * Builds an AES key from Base64 text and encrypts bytes with it in a single call. The decoded
 * key's length selects AES-128, 192 or 256.
 */
package com.quavatro.cyvozo.base.utils.crypto;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key given as Base64 text.
 */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    public static Key decodeKey(String key) {
        // Invalid Base64 throws IllegalArgumentException here. A decoded length other than 16, 24
        // or 32 bytes makes cipher.init throw InvalidKeyException.
        return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
    }

    public static byte[] encrypt(byte[] data, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Padding always adds bytes up to the next 16-byte boundary, so 20 bytes of input give 32
        // and 32 give 48.
        return cipher.doFinal(data);
    }
}
