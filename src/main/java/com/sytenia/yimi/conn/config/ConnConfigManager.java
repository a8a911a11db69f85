/*
 * Reads three config keys and writes the parsed results into the address caches and the backup
 * source, replacing their contents on every call to load.
 */
package com.sytenia.yimi.conn.config;

import android.text.TextUtils;

import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.wellara.conn.core.address.ConnAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the long connection's addresses from the service-info config: "host:port" lists, comma separated,
 * under LONG_CONN_UA and LONG_CONN_SA, and the backup URL under LONG_CONN_SA_BACKUP.
 */
public final class ConnConfigManager {
    private ConnConfigManager() {
    }

    public static void load() {
        ServiceInfoManager config = ServiceInfoManager.getInstance();
        UaAddressCache.set(parse(config.getConfigValue("LONG_CONN_UA")));
        SaAddressCache.set(parse(config.getConfigValue("LONG_CONN_SA")));
        BackupAddressSource.set(config.getConfigValue("LONG_CONN_SA_BACKUP"));
    }

    private static List<ConnAddress> parse(String value) {
        List<ConnAddress> list = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return list;
        }
        for (String item : value.split(",")) {
            // lastIndexOf means only the final colon separates host from port: "a.b:80" gives host
            // "a.b" and port 80. An item with no colon, or one starting with a colon such as
            // ":80", is skipped.
            int colon = item.lastIndexOf(':');
            if (colon > 0) {
                // Both parts are trimmed, so "a.b : 80" works too. A non-numeric port throws out
                // of load before the later caches are set.
                list.add(new ConnAddress(item.substring(0, colon).trim(), Integer.parseInt(item.substring(colon + 1).trim())));
            }
        }
        return list;
    }
}
