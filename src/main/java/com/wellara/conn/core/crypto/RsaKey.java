/*
 * Immutable pair of a server key id and its key text, as read from a handshake answer.
 */
package com.wellara.conn.core.crypto;

public class RsaKey {
    public final int publicId;
    public final String publicKey;

    public RsaKey(int publicId, String publicKey) {
        this.publicId = publicId;
        this.publicKey = publicKey;
    }
}
