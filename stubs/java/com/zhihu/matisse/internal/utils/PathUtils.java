// Stand-in for the Matisse image picker (not served by any registry here): file path of a Uri.
package com.zhihu.matisse.internal.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class PathUtils {

    /**
     * The path of a file: Uri (or a bare path), the DATA column of a content: Uri, else null.
     */
    public static String getPath(Context context, Uri uri) {
        // Unlike Matisse's PathUtils, this stub gives document-provider Uris no special handling
        // and only queries their DATA column.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
            return null;
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }
}
