/*
 * Returns a file-system path for a Uri, or null. The scheme decides the route: a file Uri gives
 * its path directly, and a content Uri is looked up through the ContentResolver for the MediaStore
 * DATA column.
 */
package com.sytenia.yimi.web.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked file's Uri into a file path.
 */
public final class FileUriResolver {
    private FileUriResolver() {
    }

    /**
     * A file Uri gives its path; a content Uri the media store's data column; anything else null.
     */
    public static String resolvePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every path. A null cursor or an empty result
        // falls through to null. A RuntimeException, such as getColumnIndexOrThrow finding no DATA
        // column, is logged and also ends in null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
