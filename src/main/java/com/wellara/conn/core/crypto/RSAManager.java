/*
 * UaConnection sends getRsaKey's id in its handshake and stores the server's answer with
 * saveRsaKey; its encrypt handler calls encrypt.
 */
package com.wellara.conn.core.crypto;

import android.support.annotation.NonNull;

/**
 * Encrypts outgoing bodies with the server's public key and keeps that key.
 */
public interface RSAManager {
    @NonNull
    byte[] encrypt(@NonNull byte[] data);

    void saveRsaKey(@NonNull RsaKey key);

    @NonNull
    RsaKey getRsaKey();
}
