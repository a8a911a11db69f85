// Stand-in for the sqflite Flutter plugin (Dart-side package, not served): Dart's SQL databases in
// the app's SQLite, by id: open, close, execute, query, insert and update, with bound arguments.
package com.tekartik.sqflite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class SqflitePlugin {
    private static final Map<Integer, SQLiteDatabase> databases = new HashMap<>();
    private static int lastId;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        Context context = registrar.activity().getApplicationContext();
        new MethodChannel(registrar.messenger(), "com.tekartik.sqflite").setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "getDatabasesPath":
                    result.success(context.getDatabasePath("x").getParent());
                    return;
                // Each open gives a new id and connection, even for a path already open, whereas
                // the sqflite plugin hands back the open id for a single-instance path.
                case "openDatabase":
                    File file = new File(call.<String>argument("path"));
                    file.getParentFile().mkdirs();
                    synchronized (databases) {
                        databases.put(++lastId, SQLiteDatabase.openOrCreateDatabase(file, null));
                        result.success(lastId);
                    }
                    return;
                default:
            }
            SQLiteDatabase database;
            synchronized (databases) {
                database = databases.get(call.<Integer>argument("id"));
            }
            if (database == null) {
                result.error("sqlite_error", "database_closed", null);
                return;
            }
            switch (call.method) {
                case "closeDatabase":
                    synchronized (databases) {
                        databases.remove(call.<Integer>argument("id"));
                    }
                    database.close();
                    result.success(null);
                    break;
                case "execute":
                    database.execSQL(call.argument("sql"), arguments(call));
                    result.success(null);
                    break;
                case "insert":
                    try (SQLiteStatement statement = statement(database, call)) {
                        result.success(statement.executeInsert());
                    }
                    break;
                case "update":
                    try (SQLiteStatement statement = statement(database, call)) {
                        result.success(statement.executeUpdateDelete());
                    }
                    break;
                case "query":
                    result.success(query(database, call));
                    break;
                // Other methods, such as batch or deleteDatabase, answer notImplemented here,
                // while the sqflite plugin serves them.
                default:
                    result.notImplemented();
            }
        });
    }

    private static Object[] arguments(MethodCall call) {
        List<?> arguments = call.argument("arguments");
        return arguments == null ? new Object[0] : arguments.toArray();
    }

    private static SQLiteStatement statement(SQLiteDatabase database, MethodCall call) {
        SQLiteStatement statement = database.compileStatement(call.argument("sql"));
        Object[] arguments = arguments(call);
        for (int i = 0; i < arguments.length; i++) {
            Object value = arguments[i];
            if (value == null) {
                statement.bindNull(i + 1);
            } else if (value instanceof byte[]) {
                statement.bindBlob(i + 1, (byte[]) value);
            } else if (value instanceof Double || value instanceof Float) {
                statement.bindDouble(i + 1, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                statement.bindLong(i + 1, ((Number) value).longValue());
            } else {
                statement.bindString(i + 1, value.toString());
            }
        }
        return statement;
    }

    /** Answers {columns, rows}, each row a list of values in column order. */
    private static Map<String, Object> query(SQLiteDatabase database, MethodCall call) {
        Object[] arguments = arguments(call);
        String[] selectionArgs = new String[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            selectionArgs[i] = String.valueOf(arguments[i]);
        }
        Map<String, Object> answer = new HashMap<>();
        List<List<Object>> rows = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(call.argument("sql"), selectionArgs)) {
            answer.put("columns", Arrays.asList(cursor.getColumnNames()));
            while (cursor.moveToNext()) {
                List<Object> row = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.add(cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.add(cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row.add(cursor.getBlob(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.add(cursor.getString(i));
                            break;
                        default:
                            row.add(null);
                    }
                }
                rows.add(row);
            }
        }
        answer.put("rows", rows);
        return answer;
    }
}
