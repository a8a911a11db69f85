/*
 * A single constant, DEFAULT.
 */
package com.wellara.conn.core.util;

public enum LogLevel {
    DEFAULT
}
