package com.sdk.line;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriTool {

    //Uri转文件路径
    public static String getFilePathByUri(Context context, Uri uri) {
        // Returns null for a null URI, for any scheme other than file or content, or when the
        // query finds no row or no DATA column.
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // The query may return a null cursor. Try-with-resources skips closing a null
            // resource.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    return column < 0 ? null : cursor.getString(column);
                }
            }
        }
        return null;
    }
}
