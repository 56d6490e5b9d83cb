/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent): QQ sign-in. login() asks the QQ client (ACTION_LOGIN)
 * for a sign-in under request code REQUEST_LOGIN; the client answers through the activity's onActivityResult, which
 * hands the result to onActivityResultData: RESULT_OK with the JSON answer in KEY_RESPONSE -> onComplete(JSONObject),
 * RESULT_CANCELED -> onCancel(), else onError. Without a QQ client, login() reports onError at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN).putExtra("appid", appId).putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
            return 0;
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ client not installed", null));
            return -1;
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(KEY_RESPONSE) != null) {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(KEY_RESPONSE)));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad response", e.getMessage()));
            }
        } else {
            listener.onError(new UiError(data == null ? -6 : data.getIntExtra(KEY_ERROR_CODE, -6),
                    data == null ? "no data" : data.getStringExtra(KEY_ERROR_MSG), null));
        }
        return true;
    }
}
