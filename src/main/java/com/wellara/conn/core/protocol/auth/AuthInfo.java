/*
 * Immutable inputs that ConnectionManager.sign turns into the login sign.
 */
package com.wellara.conn.core.protocol.auth;

/**
 * What the login sign is made from: the server address, the user and the login time.
 */
public class AuthInfo {
    public final String url;
    public final long uid;
    /**
     * UaConnection fills this with the current time in milliseconds as text.
     */
    public final String sessionId;

    public AuthInfo(String url, long uid, String sessionId) {
        this.url = url;
        this.uid = uid;
        this.sessionId = sessionId;
    }
}
