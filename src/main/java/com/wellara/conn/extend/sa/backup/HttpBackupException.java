/*
 * Checked exception carrying a message and, optionally, its cause.
 */
package com.wellara.conn.extend.sa.backup;

/**
 * A failed backup request. Not an IOException, so a non-200 answer is not wrapped again.
 */
public class HttpBackupException extends Exception {
    public HttpBackupException(String message) {
        super(message);
    }

    public HttpBackupException(String message, Throwable cause) {
        super(message, cause);
    }
}
