package com.wx45.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import android.support.v4.content.FileProvider;

import com.wx45.app.ui.activity.AndroidOPermissionActivity;

import java.io.File;

/**
 * 调起系统安装器安装下载好的 APK
 */
public class InstallUtil {
    private final Activity activity;
    private final String apkPath;

    public InstallUtil(Activity activity, String apkPath) {
        this.activity = activity;
        this.apkPath = apkPath;
    }

    public void install() {
        //Android 8 起需先允许本应用安装未知应用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            AndroidOPermissionActivity.permissionCallback = new PermissionsUtils.PermissionResultListener() {
                @Override
                public void onGranted() {
                    startInstaller();
                }

                @Override
                public void onDenied() {
                    ToastUtils.showLong(activity, "未允许安装未知应用，无法完成安装");
                }
            };
            activity.startActivity(new Intent(activity, AndroidOPermissionActivity.class));
            return;
        }
        startInstaller();
    }

    private void startInstaller() {
        File apk = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
