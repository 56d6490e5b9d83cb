/*
 * Fetches version information from the server, using the installed versionCode both in the request
 * and as the comparison baseline, and parses the JSON reply into an AppVersion. When the server
 * reports a higher code, it shows a non-cancelable update dialog and asks for storage permissions.
 * The caller's updateCallback can fire more than once: first with needUpdate true as soon as the
 * dialog is shown, then again with false when a dialog button is pressed. The "update now" button
 * additionally hands back the AppDownloadManager it started.
 */
package com.wx45.app.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.wx45.app.bean.AppVersion;
import com.wx45.app.constant.Url;

import java.util.HashMap;

public class UpdateManager {
    /**
     * appDownloadManager is non-null only on the call made after "update now" is pressed; every
     * other call passes null.
     */
    public interface updateCallback {
        void onResult(boolean needUpdate, AppDownloadManager appDownloadManager, AppVersion version);
    }
    // 版本检查
    public static void updateApp(Activity activity, updateCallback callback) {
        OKManger.getInstance().asyncJsonStringByURL(Url.UPDATE_APP + getVersion(), new OKManger.StringCallback() {
            @Override
            public void onResponse(String result) {
                // A null body ends the check silently, so the callback is never invoked on this
                // path.
                if(result==null){
                    return;
                }
                AppVersion version = JSONObject.parseObject(result,AppVersion.class);

                int versionCode = getVersion();

                // The server sends the code as a string, so a non-numeric value throws
                // NumberFormatException here. For example, server "12" against installed 11 takes
                // the update branch, while an equal code does not.
                if(Integer.parseInt(version.getVersionCode())>versionCode){

                    // 下载地址
                    HashMap<String, String> mHashMap = new HashMap<String, String>();
                    mHashMap.put("name",version.getApp_name());
                    // app_url is treated as a path relative to BASE_URL.
                    mHashMap.put("url",Url.BASE_URL+version.getApp_url());
                    // 提示更新
                    showNoticeDialog(activity, mHashMap, callback, version);
                    // 申请存储权限
                    PermissionsUtils.requestPermissions(activity, null, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // show() does not wait for the user, so this call reaches the caller before
                    // any button is pressed.
                    callback.onResult(true, null, version);
                }else{
                    callback.onResult(false, null, version);
                }

            }
        });
    }

    // 获取版本号
    public static int getVersion(){
        // If the package lookup throws, 0 is returned, so any positive server code then counts as
        // newer.
        int versionCode = 0;
        try {
            PackageManager packageManager = ZwApplication.getAppContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ZwApplication.getAppContext().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // 提示\更新对话框
    public static void showNoticeDialog(Activity activity, HashMap<String, String> mHashMap, updateCallback callback, AppVersion ver) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("软件更新");
        builder.setMessage("检查到新版本，是否更新？");
        // The WebView is created from the application context and shows the remote description
        // page as the dialog body.
        WebView wv = new WebView(ZwApplication.getAppContext());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(Url.UPDATE_APP_DESC);
        builder.setView(wv);

        // 立即更新
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLong(ZwApplication.getAppContext(), "更新程序已启动，更新进度请查看通知栏。");
                    }
                });
                // The delete-data flag is stored as the text "true" or "false" and committed
                // synchronously, so it is on disk before the download starts.
                activity.getSharedPreferences("items", Context.MODE_PRIVATE).edit().putString("app_delete_data", ver.isApp_delete_data()+"").commit();
                AppDownloadManager download = new AppDownloadManager(activity) ;
                download.downloadApk(mHashMap.get("url"), "示例应用"+ver.getApp_ver(), "下载完成后需授权安装");
                download.resume();
                // The download is reported with needUpdate false, so the caller receives the
                // downloader to track.
                callback.onResult(false, download, ver);
            }
        });

        // For forced updates, the "later" choice is replaced by one that ends the process.
        if(!ver.isApp_forced_update()) {
            // 暂不更新
            builder.setNegativeButton("暂不更新", (dialogInterface, i) -> {
                dialogInterface.dismiss();
                callback.onResult(false, null, ver);
            });
        }else{
            // 退出程序
            builder.setNegativeButton("退出程序", (dialogInterface, i) -> {
                dialogInterface.dismiss();
                System.exit(0);
            });
        }

        // With cancel disabled, Back and outside touches cannot close the dialog, so only the two
        // buttons can.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();

        builder.setCancelable(false);
    }

}
