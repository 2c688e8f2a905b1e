/*
 * Looks up the file-system path in the media DATA column for a content URI, with an optional
 * selection.
 */
package com.cytevia.music.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 查询Uri对应的文件路径
 */
public final class MediaPathResolver {

    public static String queryDataPath(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        String[] projections = new String[]{MediaStore.Audio.AudioColumns.DATA};
        Cursor cursor = null;
        try {
            // Only the first matching row is read. A null cursor, no rows, a missing DATA column
            // or any query failure gives null, and the cursor is closed in every case.
            cursor = context.getContentResolver().query(contentUri, projections, selection, selectionArgs, null);
            if (null != cursor && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
                return cursor.getString(columnIndex);
            }
        } catch (Exception ignored) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }
}
