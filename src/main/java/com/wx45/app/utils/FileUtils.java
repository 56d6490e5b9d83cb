/*
 * Holds the download folder path and turns a picked Uri into a file path.
 */
package com.wx45.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {
    //应用内下载（安装包等）的保存目录
    public static final String APP_SDCARD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            .getAbsolutePath() + File.separator + "示例商店";

    //选择的文件 Uri 转为文件路径；取不到时返回 null
    public static String getPath(Context context, Uri uri) {
        // file: Uris already carry the path; any other Uri is looked up through the content
        // resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Takes the DATA column of the first row only. No row gives null, and the cursor is
            // closed on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
