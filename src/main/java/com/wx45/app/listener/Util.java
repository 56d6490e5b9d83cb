/*
 * Keeps at most one result dialog open through a static field, and posts toasts to the UI thread
 * so callers on other threads can use them.
 */
package com.wx45.app.listener;

import android.app.Activity;
import android.app.AlertDialog;

import com.wx45.app.utils.ToastUtils;

/**
 * QQ 登录结果的提示
 */
public class Util {
    private static AlertDialog dialog;

    public static void showResultDialog(Activity activity, String message, String title) {
        dismissDialog();
        dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("确定", null).create();
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so the next call starts fresh.
        dialog = null;
    }

    public static void toastMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(activity, message);
            }
        });
    }
}
