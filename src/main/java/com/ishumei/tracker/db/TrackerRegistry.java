/*
 * Lazily builds one registry that lists the event table and then the device table, and creates the
 * database helper from whatever context AppContextProvider holds at first access.
 */
package com.ishumei.tracker.db;

import com.ishumei.app.AppContextProvider;
import com.ishumei.table.DeviceTable;
import com.ishumei.table.EventTable;

import java.util.ArrayList;
import java.util.List;

public class TrackerRegistry {
    private List<TrackerTable> tables;

    private volatile TrackerDbHelper dbHelper;

    private TrackerRegistry() {
        tables = new ArrayList<>();
        tables.add(new EventTable());
        tables.add(new DeviceTable());
        dbHelper = new TrackerDbHelper(AppContextProvider.context);
    }

    public final List<TrackerTable> getTables() {
        return tables;
    }


    static final class InstanceHolder {
        /**
         * The JVM initializes this only on first use of InstanceHolder, and class initialization
         * is thread-safe.
         */
        static final TrackerRegistry INSTANCE = new TrackerRegistry();
    }
}
