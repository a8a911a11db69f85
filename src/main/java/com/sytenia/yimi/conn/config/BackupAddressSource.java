/*
 * Keeps one backup URL, which ConnConfigManager writes and connection code reads.
 */
package com.sytenia.yimi.conn.config;

/**
 * The URL that the broadcast connection's HTTP backup polls, as ConnConfigManager loaded it.
 */
public final class BackupAddressSource {
    /**
     * volatile, so a reload on one thread is seen by readers on others; every slot gets the same
     * URL.
     */
    private static volatile String url = "";

    private BackupAddressSource() {
    }

    public static String get(int slot) {
        return url;
    }

    static void set(String value) {
        url = value;
    }
}
