/*
 * Requests Android runtime permissions through RxPermissions and records each outcome in the
 * "permissions" SharedPreferences file. requestEach emits one result per permission. A grant is
 * stored as "3,<seconds>" and forwarded to the caller's RequestCallBack. A plain denial is stored
 * as "1,<seconds>" and shows a toast. A permanent denial is stored as "2,<seconds>" and opens a
 * dialog that leads to the app's system settings page. Only grants reach the callback, so callers
 * hear nothing about denials.
 */
package com.wx45.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.wx45.app.R;

import rx.functions.Action1;

/**
 * 权限申请工具类
 */
public class PermissionsUtils {
    private static final String TAG = "PermissionsUtils";

    //所有权限
    public static final int ALL = 0;
    //安装APK
    public static final int INSTALL_APK = 2;

    /**
     * 申请危险权限
     *
     * @param permissions 要申请的权限，允许同时申请0-n个权限
     */
    public static void requestPermissions(Activity activity,RequestCallBack requestCallBack, String... permissions) {
        // The activity is also used for preferences, string resources and the dialog, so it must
        // still be alive when results arrive.
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions
                .requestEach(permissions)
                .subscribe(new Action1<Permission>() {
                    @Override
                    public void call(Permission permission) {
                        // Keys are permission names. Values are the status code, a comma and the
                        // Unix time in seconds.
                        SharedPreferences.Editor edit = activity.getSharedPreferences("permissions", Context.MODE_PRIVATE).edit();
                        if (permission.granted) {
                            // 用户已经同意该权限

                            edit.putString(permission.name, "3," + System.currentTimeMillis() / 1000).commit();

                            Log.d(TAG, permission.name + " is granted.");
                            // With a null callback, handling stops once the grant has been
                            // recorded.
                            if (requestCallBack == null) return;
                            requestCallBack.callBack(permission);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            edit.putString(permission.name, "1," + System.currentTimeMillis() / 1000).commit();

                            Utils.toast( activity.getString( R.string.bq_please_agree));
                            Log.d(TAG, permission.name + " is denied. More info should be provided.");
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            edit.putString(permission.name, "2," + System.currentTimeMillis() / 1000).commit();
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.bq_sorry);
                            builder.setMessage(R.string.bq_not_agree);
                            // Opens the app details settings page, which is where a permanently
                            // denied permission can be granted again.
                            builder.setPositiveButton(R.string.search_sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                    activity.startActivity(intent);
                                }
                            });
                            // A null listener means the cancel button only dismisses the dialog.
                            builder.setNegativeButton(R.string.search_cancel, null);
                            builder.show();

                            Log.d(TAG, permission.name + " is denied.");
                        }
                    }
                });
    }

    //申请回调
    public interface RequestCallBack {
        public void callBack(Permission permission);
    }

    //允许安装未知应用的结果（AndroidOPermissionActivity）
    public interface PermissionResultListener {
        void onGranted();

        void onDenied();
    }
}
