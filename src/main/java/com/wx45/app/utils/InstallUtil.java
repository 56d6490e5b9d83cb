/*
 * Opens the system installer on an APK at a fixed path. When Android 8 or later still forbids this
 * app to install packages, it first sends the user to AndroidOPermissionActivity. That screen's
 * result comes back through a static listener, which either continues to startInstaller or shows a
 * toast.
 */
package com.wx45.app.utils;

import android.content.Context;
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
    private final Context context;
    private final String apkPath;

    //页面或应用的 Context（应用更新下载完成时页面可能已关闭）
    public InstallUtil(Context context, String apkPath) {
        this.context = context;
        this.apkPath = apkPath;
    }

    public void install() {
        //Android 8 起需先允许本应用安装未知应用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
            // This is a static slot, so only the listener from the most recent install is kept.
            AndroidOPermissionActivity.permissionCallback = new PermissionsUtils.PermissionResultListener() {
                @Override
                public void onGranted() {
                    startInstaller();
                }

                @Override
                public void onDenied() {
                    ToastUtils.showLong(context, "未允许安装未知应用，无法完成安装");
                }
            };
            // NEW_TASK is needed because the context may be the application rather than an
            // activity.
            context.startActivity(new Intent(context, AndroidOPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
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
            // From Android 7 a file: Uri cannot be shared, so a content Uri is built instead. Its
            // authority must match a provider declared as the package name plus ".fileprovider".
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
