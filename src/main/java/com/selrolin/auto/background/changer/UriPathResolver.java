package com.selrolin.auto.background.changer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri into a file path: a file Uri gives its path, a content Uri the
 * MediaStore DATA column of its row, anything else null.
 */
public class UriPathResolver {

    public static String getPath(Context context, Uri uri) {
        // A file Uri already holds the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            // Try-with-resources closes the cursor on every return, and a null cursor is simply
            // not closed.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                // An empty result leaves moveToFirst false and falls through to null.
                if (cursor != null && cursor.moveToFirst()) {
                    // Column 0 is DATA, the only column asked for; its value can itself be null.
                    return cursor.getString(0);
                }
            }
        }
        return null;
    }
}
