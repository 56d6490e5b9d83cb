/*
 * Receives login results from the Tencent SDK and passes the JSON response to the loginResult
 * JavaScript function of the WebViewActivity's page. An empty or null response shows a failure
 * dialog, and doComplete is a hook that subclasses can override.
 */
package com.wx45.app.listener;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.wx45.app.WebViewActivity;

import java.util.Objects;

import org.json.JSONObject;

public class QQUIListener implements IUiListener {
    private Activity context;

    public QQUIListener(Activity context) {
        this.context = context;
    }

    @Override
    public void onComplete(final Object response) {
        if (null == response) {
            Util.showResultDialog(context, "返回为空", "登录失败");
            return;
        }
        // The response is assumed to be a JSONObject; any other type throws ClassCastException.
        JSONObject jsonResponse = (JSONObject) response;
        if (null != jsonResponse && jsonResponse.length() == 0) {
            Util.showResultDialog(context, "返回为空", "登录失败");
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The context must be a WebViewActivity; the response's string form is placed
                // between single quotes in the script.
                Objects.requireNonNull(((WebViewActivity) context).getWebView()).evaluateJavascript("javascript:loginResult('" + response + "','QQ')", null);
            }
        });
        // doComplete runs on the calling thread and may run before the posted script.
        doComplete((JSONObject) response);
    }

    protected void doComplete(JSONObject values) {

    }

    @Override
    public void onError(UiError e) {
        Util.dismissDialog();

    }

    @Override
    public void onCancel() {
        Util.dismissDialog();
    }

    @Override
    public void onWarning(int code) {
        if (code == -19)
            Util.toastMessage(context, "onWarning: 请授权手Q访问分享的文件的读取权限!");
    }
}
