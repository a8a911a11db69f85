// Stand-in for the device-risk SDK's event table (com.ishumei, not served): one row per tracked
// event, in the tracker database.
package com.ishumei.table;

import android.database.sqlite.SQLiteDatabase;

import com.ishumei.tracker.db.TrackerTable;

public class EventTable implements TrackerTable {
    public static final String TABLE = "event";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, time INTEGER NOT NULL)");
    }

    /**
     * Databases from before version 2 have no event table yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int requestVersion) {
        onCreate(db);
    }
}
