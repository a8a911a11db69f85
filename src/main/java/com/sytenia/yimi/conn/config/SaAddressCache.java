/*
 * Holds the broadcast server list that ConnConfigManager replaces on load; readers get the current
 * list, which is empty until the first load.
 */
package com.sytenia.yimi.conn.config;

import com.wellara.conn.core.address.ConnAddress;

import java.util.Collections;
import java.util.List;

/**
 * The broadcast servers, as ConnConfigManager loaded them; every slot is served by the same list.
 */
public final class SaAddressCache {
    private static volatile List<ConnAddress> addresses = Collections.emptyList();

    private SaAddressCache() {
    }

    public static List<ConnAddress> get(int slot) {
        return addresses;
    }

    static void set(List<ConnAddress> list) {
        // The reference is swapped whole and the list is never changed here, so a reader never
        // sees a half-built list.
        addresses = list;
    }
}
