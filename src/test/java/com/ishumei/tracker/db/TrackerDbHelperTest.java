/*
 * Robolectric tests that open the database through TrackerDbHelper and write and read the event
 * and device tables. A second test checks that opening a version 1 database without tables adds
 * them, and that reopening a database stamped with a higher version keeps its rows and ends at
 * version 2.
 */
package com.ishumei.tracker.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.robolectric.RuntimeEnvironment;

import com.ishumei.app.AppContextProvider;
import com.ishumei.table.DeviceTable;
import com.ishumei.table.EventTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackerDbHelperTest {

    /**
     * Finds the event row whose time is 42. moveToFirst is asserted so that a missing row fails
     * the test rather than throwing, and the first match is returned.
     */
    private static String readName(SQLiteDatabase db) {
        try (Cursor c = db.query(EventTable.TABLE, new String[]{"name"}, "time = ?", new String[]{"42"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    @Test
    public void tablesAreCreatedWrittenAndRead() {
        Context context = RuntimeEnvironment.getApplication();
        // Set before each TrackerDbHelper is built.
        AppContextProvider.context = context;
        SQLiteDatabase db = new TrackerDbHelper(context).getWritableDatabase();

        ContentValues event = new ContentValues();
        event.put("name", "launch");
        event.put("time", 42L);
        db.insertOrThrow(EventTable.TABLE, null, event);
        ContentValues device = new ContentValues();
        device.put("device_id", "d1");
        device.put("app_id", "a1");
        // level is never written, so the read below shows what an absent value yields through
        // getInt.
        db.insertOrThrow(DeviceTable.TABLE, null, device);

        assertEquals("launch", readName(db));
        try (Cursor c = db.query(DeviceTable.TABLE, new String[]{"app_id", "level"}, null, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("a1", c.getString(0));
            assertEquals(0, c.getInt(1));
        }
        db.close();
    }

    @Test
    public void upgradeAddsTablesAndDowngradeKeepsThem() {
        Context context = RuntimeEnvironment.getApplication();
        AppContextProvider.context = context;
        // A version 1 database without the tables.
        new SQLiteOpenHelper(context, "tracker.db", null, 1) {
            @Override public void onCreate(SQLiteDatabase db) { }
            @Override public void onUpgrade(SQLiteDatabase db, int o, int n) { }
        }.getWritableDatabase().close();
        SQLiteDatabase db = new TrackerDbHelper(context).getWritableDatabase();
        ContentValues event = new ContentValues();
        event.put("name", "upgraded");
        event.put("time", 42L);
        // This insert succeeds only if opening through TrackerDbHelper created the event table.
        db.insertOrThrow(EventTable.TABLE, null, event);
        // Stamping version 3 makes the next open a downgrade. SQLiteOpenHelper's default
        // onDowngrade throws, so a successful reopen with the row intact shows TrackerDbHelper
        // handles it.
        db.setVersion(3);
        db.close();

        db = new TrackerDbHelper(context).getWritableDatabase();
        assertEquals("upgraded", readName(db));
        assertEquals(2, db.getVersion());
        db.close();
    }
}
