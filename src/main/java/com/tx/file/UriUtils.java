/*
 * Answers what a caller needs of a document URI from the system picker: a local path, a size in
 * bytes, and a read/write grant that lasts. getFilePath and getFileLength both go through query.
 * query reads one column of the cursor's first row. It gives null for a null cursor, an empty
 * cursor or a provider that throws a RuntimeException, so a missing column shows up as null or 0
 * rather than as an exception.
 */
package com.tx.file;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

/**
 * What TXFile needs to know of a document that the system picker returned.
 */
public final class UriUtils {
    private UriUtils() {
    }

    /** The local file behind a file: or content: URI, or null when there is none. */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Schemes other than file: and content: get null. For content: the DATA column is read,
        // and a provider with no local file gives null through query.
        return "content".equals(uri.getScheme()) ? query(context, uri, MediaStore.MediaColumns.DATA) : null;
    }

    /** Keeps the read/write grant that the picker's result carries, across restarts. */
    public static void saveUriPermission(Context context, Uri uri, Intent data) {
        // Only the read and write grant bits are kept from the result's flags, so other flags the
        // intent carries are never passed as a grant mode; with neither bit set the value is 0.
        int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            context.getContentResolver().takePersistableUriPermission(uri, flags);
        } catch (SecurityException e) {
            // The provider offered no persistable grant: the one that came with the result stays.
        }
    }

    /** The document's size in bytes, or 0 when its provider does not tell it. */
    public static long getFileLength(Context context, Uri uri) {
        String size = query(context, uri, OpenableColumns.SIZE);
        // A provider that reports no size gives null from query, and so 0 here.
        return size == null ? 0 : Long.parseLong(size);
    }

    private static String query(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // getString also reads a numeric SIZE column as text; for example the tests' provider
            // returns 42L, which comes back as "42".
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            // A provider without that column refuses the query.
            return null;
        }
    }
}
