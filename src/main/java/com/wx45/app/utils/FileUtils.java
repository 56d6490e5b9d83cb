package com.wx45.app.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    //应用内下载（安装包等）的保存目录
    public static final String APP_SDCARD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            .getAbsolutePath() + File.separator + "示例商店";
}
