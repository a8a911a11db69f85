// Stand-in for the device-risk SDK's device table (com.ishumei, not served): the device id and the
// app it was issued for, in the tracker database.
package com.ishumei.table;

import android.database.sqlite.SQLiteDatabase;

import com.ishumei.tracker.db.TrackerTable;

public class DeviceTable implements TrackerTable {
    public static final String TABLE = "device";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (device_id TEXT PRIMARY KEY, app_id TEXT, level INTEGER NOT NULL DEFAULT 0)");
    }

    /**
     * Databases from before version 2 have no device table yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int requestVersion) {
        onCreate(db);
    }
}
