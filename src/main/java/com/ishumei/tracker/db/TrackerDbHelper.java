/*
 * Opens a SQLite database named tracker.db at schema version 2 and hands schema work to the tables
 * listed by the TrackerRegistry singleton. On first creation each table builds its own schema, and
 * on an upgrade each table gets the old version to migrate from. Downgrades loop over the tables
 * but do nothing, which replaces SQLiteOpenHelper's default of throwing on a downgrade.
 */
package com.ishumei.tracker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public final class TrackerDbHelper extends SQLiteOpenHelper {

    public TrackerDbHelper(Context context) {
        // Raising this version above 2 is what makes SQLiteOpenHelper call onUpgrade on existing
        // databases.
        super(context, "tracker.db", null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        List<TrackerTable> tables = TrackerRegistry.InstanceHolder.INSTANCE.getTables();
        if (!(tables == null || tables.size() == 0)) {
            for (TrackerTable table : tables) {
                table.onCreate(database);
            }
        }
    }


    @Override
    public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        List<TrackerTable> tables = TrackerRegistry.InstanceHolder.INSTANCE.getTables();
        if (!(tables == null || tables.size() == 0)) {
            for (TrackerTable table : tables) {
                // 降级时各表不做处理
            }
        }
    }


    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        List<TrackerTable> tables = TrackerRegistry.InstanceHolder.INSTANCE.getTables();
        if (tables != null) {
            if (tables.size() == 0) {
                return;
            }
            for (TrackerTable table : tables) {
                // Tables run in registry order and receive only oldVersion, so each must pick its
                // migration steps from the old version alone.
                table.onUpgrade(database, oldVersion);
            }
        }
    }
}
