/*
 * Holds the user connection's address list that ConnConfigManager replaces on each load.
 */
package com.sytenia.yimi.conn.config;

import com.wellara.conn.core.address.ConnAddress;

import java.util.Collections;
import java.util.List;

/**
 * The user connection's server addresses, as ConnConfigManager loaded them.
 */
public final class UaAddressCache {
    /**
     * Starts as the immutable empty list, so get never returns null before load; later values are
     * fresh lists built by ConnConfigManager.
     */
    private static volatile List<ConnAddress> addresses = Collections.emptyList();

    private UaAddressCache() {
    }

    public static List<ConnAddress> get() {
        return addresses;
    }

    static void set(List<ConnAddress> list) {
        addresses = list;
    }
}
