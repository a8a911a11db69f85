/*
 * Declares the per-table schema hooks that TrackerDbHelper calls for each registered table on
 * creation and on upgrade.
 */
package com.ishumei.tracker.db;

import android.database.sqlite.SQLiteDatabase;

public interface TrackerTable {

    // 初始化数据库
    void onCreate(SQLiteDatabase db);

    // 升级数据库（如果涉及到db升级，每个table都需要实现）
    void onUpgrade(SQLiteDatabase db, int requestVersion);

}
