package com.ishumei.tracker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public final class TrackerDbHelper extends SQLiteOpenHelper {

    public TrackerDbHelper(Context context) {
        // Version 2: a stored database older than this goes through onUpgrade.
        super(context, "tracker.db", null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Tables are created in registry order. A null or empty list creates nothing.
        List<TrackerTable> trackerDbBeans = TrackerRegistry.InstanceHolder.INSTANCE.getTables();
        if (!(trackerDbBeans == null || trackerDbBeans.size() == 0)) {
            Iterable<TrackerTable> iterable = trackerDbBeans;
            for (TrackerTable trackerDbBean : iterable) {
                trackerDbBean.onCreate(database);
            }
        }
    }


    /**
     * Overridden so a downgrade leaves the tables unchanged, because SQLiteOpenHelper's default
     * throws.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        List<TrackerTable> tables = TrackerRegistry.InstanceHolder.INSTANCE.getTables();
        if (!(tables == null || tables.size() == 0)) {
            Iterable<TrackerTable> trackerDbBeans = tables;
            for (TrackerTable trackerDbBean : trackerDbBeans) {
                // 降级时各表不做处理
            }
        }
    }


    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        List<TrackerTable> tables = TrackerRegistry.InstanceHolder.INSTANCE.getTables();
        if (tables != null) {
            List<TrackerTable> trackerDbBeans = tables;
            if (trackerDbBeans.size() == 0) {
                return;
            }
            for (TrackerTable trackerDbBean : trackerDbBeans) {
                // Each table gets the old version and must decide itself which steps to run.
                trackerDbBean.onUpgrade(database, oldVersion);
            }
        }
    }
}
