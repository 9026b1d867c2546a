/*
 * Finds a display name for a URI. For content URIs it asks the content resolver for the
 * DISPLAY_NAME column of the first row; when the scheme differs or no name is found, it falls back
 * to the last path segment. For example, a file URI with the path /sdcard/docs/notes.txt gives
 * "notes.txt".
 */
package com.elnerel.engine;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

public class UriUtils
{
    public static String getFileName(Uri uri, Context context)
    {
        String result = null;
        if ("content".equals(uri.getScheme()))
        {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try
            {
                if (cursor != null && cursor.moveToFirst())
                {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
            finally
            {
                // The cursor is closed in finally, so it is released even when reading the column
                // throws.
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        if (result == null)
        {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            // A path with no '/' is returned whole.
            if (cut != -1)
            {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }
}
