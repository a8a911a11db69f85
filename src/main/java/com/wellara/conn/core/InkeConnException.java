/*
 * Checked exception for connection failures; DefaultConnectStrategy reports one when a session
 * yields no address.
 */
package com.wellara.conn.core;

public class InkeConnException extends Exception {
    public InkeConnException(String message) {
        super(message);
    }
}
