/*
 * Moves a file from an app's doc folder under the shared apps root to a destination inside the
 * external data directory, and exposes this to the uni-app JS side as moveFile. Both paths are
 * checked with isInside before anything is written. The source is then byte-copied to the
 * destination, the media scanner is told about the destination, and the source is deleted. Every
 * failure invokes the callback with code "fail" and a message and then rethrows, so both the JS
 * side and the Java caller see it. Success reports code "success" and the absolute destination
 * path.
 */
package com.wx45.app.nativeModel.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtilsModel extends UniModule {
    @UniJSMethod(uiThread = false)
    public void moveFile(JSONObject options, UniJSCallback callback) throws IOException {
        String sourcePath = options.getString("sourcePath");
        String destPath = options.getString("destPath");
        String appid = options.getString("appid");
        // 即 /storage/emulated/0/Android/data/com.wx45.app/apps/
        String appsRoot = mUniSDKInstance.getContext().getExternalFilesDir(null).getParent() + "/apps/";
        // This is the doc folder for the given appid. A missing appid is concatenated as the text
        // "null" rather than raising an error.
        String prefix = appsRoot+appid+"/doc/";
        //源文件路径
        File sourceFile = new File(prefix + sourcePath.replace("_doc", ""));
        File docDir = new File(prefix);
        // The first check rejects an appid whose ".." segments climb out of apps/. The second
        // rejects a sourcePath that leaves doc/.
        if (!isInside(new File(appsRoot), docDir) || !isInside(docDir, sourceFile)) {
            answerFail(callback, "Invalid source path: " + sourcePath);
            throw new IOException("Invalid source path: " + sourcePath);
        }
        // 目标文件路径：须在应用的外部数据目录内（apps/ 的上一级）
        File destFile = new File(destPath);
        // The destination must sit strictly below the parent of apps/. That parent directory
        // itself fails the check.
        if (!isInside(new File(appsRoot).getParentFile(), destFile)) {
            answerFail(callback, "Invalid dest path: " + destPath);
            throw new IOException("Invalid dest path: " + destPath);
        }
        // The delete result is ignored, because a plain FileOutputStream truncates any file left
        // in place anyway.
        if (destFile.exists()) {
            destFile.delete();
        }
        File dir = destFile.getParentFile();
        // The mkdirs result is not checked. If it fails, opening the output stream throws and the
        // catch block reports the error.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(sourceFile);
            fileOutputStream = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read signals end of stream.
            while ((len = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, len);
            }
        } catch (Throwable e) {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            // 通知系统更新媒体库，确保文件移动后能够在相册中显示
            scanFile(mUniSDKInstance.getContext(), destPath);
            answerFail(callback, e.toString());
            throw e;
        }
        fileInputStream.close();
        fileOutputStream.close();
        // 通知系统更新媒体库，确保文件移动后能够在相册中显示
        scanFile(mUniSDKInstance.getContext(), destPath);
        // 删除原始文件
        boolean isDeleted = sourceFile.delete();
        if (!isDeleted) {
            answerFail(callback, "Failed to delete original file: " + sourceFile.getAbsolutePath());
            throw new IOException("Failed to delete original file: " + sourceFile.getAbsolutePath());
        }
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("code", "success");
            result.put("path", destFile.getAbsolutePath());
            callback.invoke(result);
        }
    }

    private static void answerFail(UniJSCallback callback, String msg) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("code", "fail");
            result.put("msg", msg);
            callback.invoke(result);
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The appended separator stops a
     * sibling such as /x/apps2/f from matching base /x/apps, and it means base itself never counts
     * as inside.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }

    /**
     * Scanning is fire-and-forget. Its completion callback does nothing, so callers never wait for
     * the media library to update.
     */
    private void scanFile(Context context, String filePath) {
        // 扫描文件，让系统将新文件添加到媒体库中
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, (path, uri) -> {
            // 扫描完成后的回调
        });
    }
}
