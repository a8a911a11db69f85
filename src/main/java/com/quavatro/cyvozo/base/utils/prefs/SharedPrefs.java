/*
 * Gives access to the app's single private preferences file, fetched through AppContext on every
 * access, in two styles. The singleton gathers putString calls in one shared editor until save
 * (asynchronous apply) or commit (synchronous) writes them. Either call then drops the editor, so
 * the next put starts a new batch. The typed StringPref, BooleanPref and IntPref objects instead
 * read straight from the file, and each set is applied on its own.
 */
package com.quavatro.cyvozo.base.utils.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.cyvozo.base.utils.AppContext;

/**
 * The app's one preferences file. Values are reached either as typed entries
 * ({@link #ofString}, {@link #ofBoolean}, {@link #intPref}) or, through {@link #getInstance()},
 * as edits that {@link #save()} or {@link #commit()} write out.
 */
public final class SharedPrefs {
    static final String FILE_NAME = "app_prefs";
    private static final SharedPrefs INSTANCE = new SharedPrefs();
    /**
     * The pending batch. It is null when nothing has been put since the last save or commit, and
     * it is touched only inside synchronized methods.
     */
    private SharedPreferences.Editor editor;

    private SharedPrefs() {
    }

    public static SharedPreferences preferences() {
        return AppContext.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the stored file, not the pending editor, so a value that was put but not yet saved or
     * committed is not seen here.
     */
    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public synchronized SharedPrefs putString(String key, String value) {
        // Created on first put, so that save and commit can tell there is nothing to write.
        if (editor == null) {
            editor = preferences().edit();
        }
        editor.putString(key, value);
        return this;
    }

    /** Writes the pending edits in the background. */
    public synchronized void save() {
        if (editor != null) {
            editor.apply();
            // Cleared after apply, so later puts start a new editor instead of adding to one whose
            // changes were already handed off.
            editor = null;
        }
    }

    /** Writes the pending edits now; false if writing failed. */
    @SuppressLint("ApplySharedPref")
    public synchronized boolean commit() {
        if (editor == null) {
            // Nothing pending counts as success.
            return true;
        }
        boolean ok = editor.commit();
        editor = null;
        return ok;
    }

    /**
     * ofString and stringPref do the same thing. Each call makes a new StringPref, and any two
     * over one key read and write the same stored value.
     */
    public static StringPref ofString(String key, String defValue) {
        return new StringPref(key, defValue);
    }

    public static StringPref stringPref(String key, String defValue) {
        return new StringPref(key, defValue);
    }

    public static BooleanPref ofBoolean(String key, boolean defValue) {
        return new BooleanPref(key, defValue);
    }

    public static IntPref intPref(String key, int defValue) {
        return new IntPref(key, defValue);
    }

    /** A string value stored under a key. */
    public static class Entry {
        final String key;
        private final String defValue;

        Entry(String key, String defValue) {
            this.key = key;
            this.defValue = defValue;
        }

        public String read() {
            return preferences().getString(key, defValue);
        }

        public void write(String value) {
            // Each write opens its own editor and applies at once, apart from the singleton's
            // pending batch.
            preferences().edit().putString(key, value).apply();
        }

        public void clear() {
            preferences().edit().remove(key).apply();
        }
    }

    public static final class StringPref extends Entry {
        StringPref(String key, String defValue) {
            super(key, defValue);
        }

        public String get() {
            return read();
        }

        public void set(String value) {
            write(value);
        }
    }

    public static final class BooleanPref {
        private final String key;
        private final boolean defValue;

        BooleanPref(String key, boolean defValue) {
            this.key = key;
            this.defValue = defValue;
        }

        /**
         * As with getInt below, a key stored under another type makes SharedPreferences throw
         * ClassCastException instead of returning the default.
         */
        public boolean get() {
            return preferences().getBoolean(key, defValue);
        }

        public void set(boolean value) {
            preferences().edit().putBoolean(key, value).apply();
        }
    }

    public static final class IntPref {
        private final String key;
        private final int defValue;

        IntPref(String key, int defValue) {
            this.key = key;
            this.defValue = defValue;
        }

        public int get() {
            return preferences().getInt(key, defValue);
        }

        public void set(int value) {
            preferences().edit().putInt(key, value).apply();
        }
    }
}
